/*
 * Reusable option sets typed so that every chained call returns GlideRequestOptions. Each override
 * forwards to RequestOptions and casts the result, which is this object or a clone of it. The
 * class is final, so the type cannot be narrowed any further. GlideRequests relies on apply to
 * turn options of any other class into this one before storing them.
 */
package app.analytics;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide {@link RequestOptions} extension that returns its own type from every call.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * GlideRequests.setRequestOptions calls this on a fresh instance to carry options of any other type over into
     * this class.
     */
    @Override
    public GlideRequestOptions apply(BaseRequestOptions that) {
        return (GlideRequestOptions) super.apply(that);
    }

    @Override
    public GlideRequestOptions autoClone() {
        // After autoClone, each further change is made on a clone and this instance is left as it
        // was, so extending a shared set does not alter it.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public GlideRequestOptions centerCrop() {
        // centerCrop fills the target and crops the overflow, while fitCenter scales the whole
        // image to fit inside it; the optional variants skip resource types they cannot transform.
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(cacheStrategy);
    }

    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public GlideRequestOptions dontTransform() {
        // Removes every transformation set before, including the scale-type ones above.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions error(int id) {
        // Drawable resource shown when a load fails; placeholder supplies the one shown while
        // loading.
        return (GlideRequestOptions) super.error(id);
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public GlideRequestOptions override(int i) {
        // Same value for width and height: override(64) equals override(64, 64).
        return (GlideRequestOptions) super.override(i);
    }

    @Override
    public GlideRequestOptions override(int width, int i) {
        return (GlideRequestOptions) super.override(width, i);
    }

    @Override
    public GlideRequestOptions placeholder(int id) {
        return (GlideRequestOptions) super.placeholder(id);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public GlideRequestOptions set(Option key, Object value) {
        // Stores a typed decoding option; setting the same key again replaces the earlier value.
        return (GlideRequestOptions) super.set(key, value);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float f) {
        return (GlideRequestOptions) super.sizeMultiplier(f);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean b) {
        // With true, loads skip the memory cache but can still use the disk cache chosen by
        // diskCacheStrategy.
        return (GlideRequestOptions) super.skipMemoryCache(b);
    }

    @Override
    public GlideRequestOptions transform(Transformation transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean b) {
        return (GlideRequestOptions) super.useAnimationPool(b);
    }

}
