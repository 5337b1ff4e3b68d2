/*
 * Holds the settings for a text view with compound drawables: for each of the four sides a
 * drawable resource id and a Drawable, plus padding, icon size, tint color and width, height or
 * square size values. Only the eight per-side fields have setters, so the other seven are fixed
 * once constructed. equals, hashCode and toString cover all fifteen fields, so two instances are
 * equal only when every field matches. Drawables in those checks are compared by their own equals
 * and hashCode.
 */
package app.ui.vectortext;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class VectorTextViewParams {

    @Nullable
    private Drawable bottomDrawable;

    @Nullable
    private Drawable leftDrawable;

    @Nullable
    private Drawable rightDrawable;

    @Nullable
    private Drawable topDrawable;

    @Nullable
    private Integer bottomRes;

    @Nullable
    private Integer leftRes;

    @Nullable
    private Integer rightRes;

    @Nullable
    private Integer topRes;

    /**
     * Final and without setters, so only the constructor sets this value and iconSize.
     */
    @Nullable
    private final Integer compoundDrawablePadding;

    @Nullable
    private final Integer iconSize;

    /**
     * Not final, but no setter exists for this or the following size and tint ids, so the
     * constructor value holds for the object's life.
     */
    @Nullable
    private Integer compoundDrawablePaddingRes;

    @Nullable
    private Integer heightRes;

    @Nullable
    private Integer squareSizeRes;

    @Nullable
    private Integer tintColorRes;

    @Nullable
    private Integer widthRes;

    public VectorTextViewParams(
            @Nullable Integer drawableLeftRes,
            @Nullable Integer drawableRightRes,
            @Nullable Integer drawableBottomRes,
            @Nullable Integer drawableTopRes,
            @Nullable Drawable drawableLeft,
            @Nullable Drawable drawableRight,
            @Nullable Drawable drawableBottom,
            @Nullable Drawable drawableTop,
            @Nullable Integer compoundDrawablePadding,
            @Nullable Integer iconSize,
            @Nullable Integer compoundDrawablePaddingRes,
            @Nullable @ColorRes Integer tintColorRes,
            @Nullable @DimenRes Integer widthRes,
            @Nullable @DimenRes Integer heightRes,
            @Nullable @DimenRes Integer squareSizeRes
    ) {
        this.leftRes = drawableLeftRes;
        this.rightRes = drawableRightRes;
        this.bottomRes = drawableBottomRes;
        this.topRes = drawableTopRes;
        this.leftDrawable = drawableLeft;
        this.rightDrawable = drawableRight;
        this.bottomDrawable = drawableBottom;
        this.topDrawable = drawableTop;
        this.compoundDrawablePadding = compoundDrawablePadding;
        this.iconSize = iconSize;
        this.compoundDrawablePaddingRes = compoundDrawablePaddingRes;
        this.tintColorRes = tintColorRes;
        this.widthRes = widthRes;
        this.heightRes = heightRes;
        this.squareSizeRes = squareSizeRes;
    }

    @Nullable
    public final Integer getCompoundDrawablePadding() {
        return this.compoundDrawablePadding;
    }

    @Nullable
    public final Integer getCompoundDrawablePaddingRes() {
        return this.compoundDrawablePaddingRes;
    }

    @Nullable
    public final Drawable getBottomDrawable() {
        return this.bottomDrawable;
    }

    @Nullable
    public final Integer getBottomRes() {
        return this.bottomRes;
    }

    @Nullable
    public final Drawable getLeftDrawable() {
        return this.leftDrawable;
    }

    @Nullable
    public final Integer getLeftRes() {
        return this.leftRes;
    }

    @Nullable
    public final Drawable getRightDrawable() {
        return this.rightDrawable;
    }

    @Nullable
    public final Integer getRightRes() {
        return this.rightRes;
    }

    @Nullable
    public final Drawable getTopDrawable() {
        return this.topDrawable;
    }

    @Nullable
    public final Integer getTopRes() {
        return this.topRes;
    }

    @Nullable
    public final Integer getHeightRes() {
        return this.heightRes;
    }

    @Nullable
    public final Integer getIconSize() {
        return this.iconSize;
    }

    @Nullable
    public final Integer getSquareSizeRes() {
        return this.squareSizeRes;
    }

    @Nullable
    public final Integer getTintColorRes() {
        return this.tintColorRes;
    }

    @Nullable
    public final Integer getWidthRes() {
        return this.widthRes;
    }

    /**
     * Each setter replaces one side's value only; a side can hold both a resource id and a
     * Drawable, and nothing in this class decides which one is used.
     */
    public final void setBottomDrawable(@Nullable Drawable bottomDrawable) {
        this.bottomDrawable = bottomDrawable;
    }

    public final void setBottomRes(@Nullable Integer bottomRes) {
        this.bottomRes = bottomRes;
    }

    public final void setLeftDrawable(@Nullable Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
    }

    public final void setLeftRes(@Nullable Integer leftRes) {
        this.leftRes = leftRes;
    }

    public final void setRightDrawable(@Nullable Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
    }

    public final void setRightRes(@Nullable Integer rightRes) {
        this.rightRes = rightRes;
    }

    public final void setTopDrawable(@Nullable Drawable topDrawable) {
        this.topDrawable = topDrawable;
    }

    public final void setTopRes(@Nullable Integer topRes) {
        this.topRes = topRes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same instance is equal at once, while null or any other type is unequal.
        if (this != other) {
            if (other instanceof VectorTextViewParams) {
                VectorTextViewParams params = (VectorTextViewParams) other;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls the first
                // value's equals, so Integers compare by value and Drawables by their own equals.
                if (Intrinsics.areEqual(this.leftRes, params.leftRes) && Intrinsics.areEqual(this.rightRes, params.rightRes) && Intrinsics.areEqual(this.bottomRes, params.bottomRes) && Intrinsics.areEqual(this.topRes, params.topRes) && Intrinsics.areEqual(this.leftDrawable, params.leftDrawable) && Intrinsics.areEqual(this.rightDrawable, params.rightDrawable) && Intrinsics.areEqual(this.bottomDrawable, params.bottomDrawable) && Intrinsics.areEqual(this.topDrawable, params.topDrawable) && Intrinsics.areEqual(this.compoundDrawablePadding, params.compoundDrawablePadding) && Intrinsics.areEqual(this.iconSize, params.iconSize) && Intrinsics.areEqual(this.compoundDrawablePaddingRes, params.compoundDrawablePaddingRes) && Intrinsics.areEqual(this.tintColorRes, params.tintColorRes) && Intrinsics.areEqual(this.widthRes, params.widthRes) && Intrinsics.areEqual(this.heightRes, params.heightRes) && Intrinsics.areEqual(this.squareSizeRes, params.squareSizeRes)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Each field's hash, or 0 for null, is added and the sum multiplied by 31, in
        // declaration-independent constructor order; the last field is added without multiplying.
        // With only squareSizeRes = 7 the hash is 7; with only leftRes = 5 it is 5 times 31 to the
        // 14th power, wrapped to 32 bits by int overflow. Since the side setters change fields
        // used here, an instance changed after being stored as a hash key will hash differently.
        int lastHash = 0;
        Integer value = this.leftRes;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.rightRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.bottomRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.topRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        Drawable drawable = this.leftDrawable;
        result = (result + (drawable != null ? drawable.hashCode() : 0)) * 31;
        drawable = this.rightDrawable;
        result = (result + (drawable != null ? drawable.hashCode() : 0)) * 31;
        drawable = this.bottomDrawable;
        result = (result + (drawable != null ? drawable.hashCode() : 0)) * 31;
        drawable = this.topDrawable;
        result = (result + (drawable != null ? drawable.hashCode() : 0)) * 31;
        value = this.compoundDrawablePadding;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.iconSize;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.compoundDrawablePaddingRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.tintColorRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.widthRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.heightRes;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.squareSizeRes;
        if (value != null) {
            lastHash = value.hashCode();
        }

        return result + lastHash;
    }

    @Override
    public String toString() {
        // Labels use the constructor's parameter names, such as drawableLeftRes, rather than the
        // field names, and null fields print as null.
        return "VectorTextViewParams(drawableLeftRes=" + this.leftRes + ", drawableRightRes=" + this.rightRes + ", drawableBottomRes=" + this.bottomRes + ", drawableTopRes=" + this.topRes + ", drawableLeft=" + this.leftDrawable + ", drawableRight=" + this.rightDrawable + ", drawableBottom=" + this.bottomDrawable + ", drawableTop=" + this.topDrawable + ", compoundDrawablePadding=" + this.compoundDrawablePadding + ", iconSize=" + this.iconSize + ", compoundDrawablePaddingRes=" + this.compoundDrawablePaddingRes + ", tintColorRes=" + this.tintColorRes + ", widthRes=" + this.widthRes + ", heightRes=" + this.heightRes + ", squareSizeRes=" + this.squareSizeRes + ")";
    }
}
