/*
 * Reads the message list's look from XML attributes into one object, then gives those values and
 * ready-made bubble drawables to callers. parse is the only way to build an instance: it reads
 * each styled attribute with a resource or constant default, recycles the TypedArray, and then
 * fills four text paddings straight from dimension resources. The bubble getters build a new
 * tinted state drawable on each call unless the layout named an explicit bubble resource.
 * setBubbleColor and setBubbleRadius change the parsed values afterwards.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import res.AttrRes;
import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import util.ColorUtils;

/**
 * getColor, getDimension, getDrawable and getVectorDrawable are called unqualified and are not
 * declared here, so they come from ColorUtils.
 */
class MessageListStyleImpl extends ColorUtils {
    private boolean showAvatar;

    /**
     * Read with getDimensionPixelSize, so these hold whole pixels, not dp.
     */
    private int avatarSize, avatarPadding, avatarMargin;

    private int textPaddingLeft, textPaddingRight, textMargin, textPaddingTop, textPaddingBottom, textPaddingStart, textPaddingEnd;

    private int outgoingTextColor, incomingTextColor, dateHeaderTextColor, dateHeaderColor;

    private int outgoingBubbleColor, outgoingBubblePressedColor, outgoingBubbleFocusedColor, outgoingBubbleDisabledColor, outgoingBubbleNormalColor;

    private int incomingBubbleColor, incomingBubbleDisabledColor;

    private int dateHeaderBackground, dateHeaderPressedColor, dateHeaderDisabledColor;

    /**
     * Null when the layout sets no such attribute, since TypedArray.getDrawable returns null for
     * an undefined attribute.
     */
    private Drawable incomingBubbleDrawable, outgoingBubbleDrawable;

    /**
     * Null when the attribute is absent, because parse gives neither format a default.
     */
    private String dateFormat, timeFormat;

    private int bubbleRadius;

    /**
     * -1 means the attribute was not set; getIncomingBubble and getOutgoingBubble then build a
     * tinted shape instead of loading a resource.
     */
    private int incomingBubbleResId, outgoingBubbleResId, avatarResId;

    private int maxLines;

    private int avatarDefaultId;

    /**
     * Private, so parse is the only way to obtain an instance.
     */
    private MessageListStyleImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static MessageListStyleImpl parse(Context context, AttributeSet attrs) {
        final MessageListStyleImpl style = new MessageListStyleImpl(context, attrs);
        // The TypedArray must stay open until the last attribute read; each value below falls back
        // to a resource value or a constant when the layout leaves it out.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.MessageListStyleImpl);

        style.showAvatar        = a.getBoolean(AttrRes.MessageListStyleImpl_showAvatar, false);
        // -1 stands for no default avatar resource.
        style.avatarDefaultId   = a.getResourceId(AttrRes.MessageListStyleImpl_avatarDefault, -1);

        style.incomingBubbleColor         = a.getColor(AttrRes.MessageListStyleImpl_incomingBubbleColor, style.getColor(ColorRes.bubble_normal));
        style.incomingTextColor           = a.getColor(AttrRes.MessageListStyleImpl_incomingTextColor, style.getColor(ColorRes.incoming_text));
        style.incomingBubbleDisabledColor = a.getColor(AttrRes.MessageListStyleImpl_incomingBubbleDisabledColor, style.getColor(ColorRes.incoming_bubble_disabled));
        style.incomingBubbleResId         = a.getResourceId(AttrRes.MessageListStyleImpl_incomingBubble, -1);

        style.outgoingBubbleColor         = a.getColor(AttrRes.MessageListStyleImpl_outgoingBubbleColor, style.getColor(ColorRes.outgoing_bubble));
        style.outgoingBubblePressedColor  = a.getColor(AttrRes.MessageListStyleImpl_outgoingBubblePressedColor, style.getColor(ColorRes.outgoing_bubble_pressed));
        style.outgoingTextColor           = a.getColor(AttrRes.MessageListStyleImpl_outgoingTextColor, style.getColor(ColorRes.outgoing_text));

        style.textPaddingLeft           = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_textPaddingLeft, style.getDimension(DimenRes.default_size));
        style.textPaddingRight          = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_textPaddingRight, style.getDimension(DimenRes.default_padding));
        style.textMargin                = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_textMargin, style.getDimension(DimenRes.default_margin));

        style.outgoingBubbleResId           = a.getResourceId(AttrRes.MessageListStyleImpl_outgoingBubble, -1);
        style.outgoingBubbleFocusedColor         = a.getColor(AttrRes.MessageListStyleImpl_outgoingBubbleFocusedColor, style.getColor(ColorRes.outgoing_bubble));
        style.outgoingBubbleDisabledColor  = a.getColor(AttrRes.MessageListStyleImpl_outgoingBubbleDisabledColor, style.getColor(ColorRes.outgoing_bubble_pressed));
        style.outgoingBubbleNormalColor    = a.getColor(AttrRes.MessageListStyleImpl_outgoingBubbleNormalColor, style.getColor(ColorRes.bubble_normal));
        style.avatarResId           = a.getResourceId(AttrRes.MessageListStyleImpl_avatar, -1);

        style.dateHeaderBackground        = a.getColor(AttrRes.MessageListStyleImpl_dateHeaderBackground, style.getColor(ColorRes.date_header_background));
        style.dateHeaderPressedColor      = a.getColor(AttrRes.MessageListStyleImpl_dateHeaderPressedColor, style.getColor(ColorRes.date_header_background));
        style.dateHeaderDisabledColor     = a.getColor(AttrRes.MessageListStyleImpl_dateHeaderDisabledColor, style.getColor(ColorRes.date_header_disabled));

        style.avatarSize        = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_avatarSize, style.getDimension(DimenRes.default_size));
        style.avatarPadding        = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_avatarPadding, style.getDimension(DimenRes.default_padding));
        style.avatarMargin        = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_avatarMargin, style.getDimension(DimenRes.default_margin));

        // Five lines when the attribute is absent.
        style.maxLines             = a.getInt(AttrRes.MessageListStyleImpl_maxLines, 5);

            style.dateFormat                = a.getString(AttrRes.MessageListStyleImpl_dateFormat);
            style.timeFormat                = a.getString(AttrRes.MessageListStyleImpl_timeFormat);
            style.bubbleRadius              = a.getDimensionPixelSize(AttrRes.MessageListStyleImpl_bubbleRadius, style.getDimension(DimenRes.bubble_radius));
            style.dateHeaderColor = a.getColor(AttrRes.MessageListStyleImpl_dateHeaderColor, style.getColor(ColorRes.date_header));
            style.dateHeaderTextColor = a.getColor(AttrRes.MessageListStyleImpl_dateHeaderTextColor, style.getColor(ColorRes.date_header_text));



        // Both drawables are read before the recycle below, because a recycled TypedArray must not
        // be read again.
        style.incomingBubbleDrawable = a.getDrawable(AttrRes.MessageListStyleImpl_incomingBubbleDrawable);
        style.outgoingBubbleDrawable = a.getDrawable(AttrRes.MessageListStyleImpl_outgoingBubbleDrawable);

            // Recycled after the last read; a must not be used past this line.
            a.recycle();

        // These four paddings ignore the layout attributes and always come from dimension
        // resources, which is why they can be read after the recycle.
        style.textPaddingStart = style.getDimension(DimenRes.text_padding_start);
        style.textPaddingTop = style.getDimension(DimenRes.text_padding_top);
        style.textPaddingBottom = style.getDimension(DimenRes.text_padding_bottom);
        style.textPaddingEnd = style.getDimension(DimenRes.text_padding_end);

        return style;
    }

    // Tints the given shape with a colour per state (normal, pressed, disabled)
    private Drawable createStateDrawable(int normalColor, int pressedColor, int disabledColor, int shapeId) {
        // mutate gives this drawable its own state, so the tint set below does not change other
        // drawables loaded from the same shape.
        Drawable drawable = DrawableCompat.wrap(getVectorDrawable(shapeId)).mutate();

        // ColorStateList takes the first spec that matches: enabled and not pressed gives
        // normalColor, enabled and pressed gives pressedColor, and anything not enabled gives
        // disabledColor whatever its pressed state.
        ColorStateList csl = new ColorStateList(
            new int[][]{
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                    new int[]{-android.R.attr.state_enabled}
            },
            new int[]{normalColor, pressedColor, disabledColor}
        );

        DrawableCompat.setTintList(drawable, csl);
        return drawable;
    }

    /**
     * Changes only the outgoing focused colour, which getOutgoingBubble uses for the normal state,
     * and picks a contrasting date header background: white when ColorUtils.isLight reports the
     * colour as not light, black otherwise.
     */
    public void setBubbleColor(int color){
        outgoingBubbleFocusedColor = color;
        if(!ColorUtils.isLight(color)){
            dateHeaderBackground = Color.WHITE;
        }else{
            dateHeaderBackground = Color.BLACK;
        }
    }
    public void setBubbleRadius(int radius){
        bubbleRadius = radius;
    }

    //region Auxiliary methods

    protected boolean isShowAvatar() {
        return showAvatar;
    }

    @ColorInt
    protected int getIncomingTextColor() {
        return incomingTextColor;
    }

    protected int getTextPaddingRight() {
        return textPaddingRight;
    }

    protected int getTextPaddingLeft() {
        return textPaddingLeft;
    }

    protected Drawable getIncomingBubbleDrawable() {
        return incomingBubbleDrawable;
    }

    /**
     * Builds a new drawable on each call when no bubble resource was set. Pressed uses the same
     * colour as normal, so incoming bubbles show no press change. If the primary shape resource
     * cannot be found, the fallback shape gets the same three colours.
     */
    protected Drawable getIncomingBubble() {
        int resId = incomingBubbleResId;
        if (resId == -1) {
            try {
                return createStateDrawable(incomingBubbleColor, incomingBubbleColor, incomingBubbleDisabledColor, DrawableRes.incoming_bubble_shape);
            } catch (Resources.NotFoundException e) {
                return createStateDrawable(incomingBubbleColor, incomingBubbleColor, incomingBubbleDisabledColor, DrawableRes.incoming_bubble_shape_fallback);
            }
        }
        // An explicit bubble resource is returned as loaded; none of the colour fields are applied
        // to it here.
        return getDrawable(resId);
    }

    protected int getAvatarSize() {
        return avatarSize;
    }

    protected int getMaxLines() {
        return maxLines;
    }

    /**
     * Same rule as getIncomingBubble, keyed on outgoingBubbleResId.
     */
    protected Drawable getOutgoingBubble() {
        int resId = outgoingBubbleResId;
        if (resId == -1) {
            try {
                // The outgoing shape gets outgoingBubbleFocusedColor when enabled and not pressed,
                // outgoingBubbleDisabledColor when pressed, and outgoingBubbleNormalColor when
                // disabled.
                return createStateDrawable(outgoingBubbleFocusedColor, outgoingBubbleDisabledColor, outgoingBubbleNormalColor, DrawableRes.outgoing_bubble_shape);
            } catch (Resources.NotFoundException e) {
                return createStateDrawable(outgoingBubbleFocusedColor, outgoingBubbleDisabledColor, outgoingBubbleNormalColor, DrawableRes.outgoing_bubble_shape_fallback);
            }
        }
        return getDrawable(resId);
    }

    protected int getAvatarPadding() {
        return avatarPadding;
    }

    protected Drawable getOutgoingBubbleDrawable() {
        return outgoingBubbleDrawable;
    }

    protected int getTextPaddingEnd() {
        return textPaddingEnd;
    }

    protected int getTextPaddingStart() {
        return textPaddingStart;
    }

    protected int getTextPaddingTop() {
        return textPaddingTop;
    }

    protected int getTextPaddingBottom() {
        return textPaddingBottom;
    }

    /**
     * Null unless the layout set the dateFormat attribute.
     */
    protected String getDateFormat() {
        return dateFormat;
    }

    protected int getDateHeaderTextColor() {
        return dateHeaderTextColor;
    }
    protected String getTimeFormat() {
        return timeFormat;
    }

    /**
     * Holds the attribute, else the bubble_radius dimension, or the last value passed to
     * setBubbleRadius.
     */
    protected int getBubbleRadius() {
        return bubbleRadius;
    }

    //endregion
}
