/*
 * Narrows Glide's request builder so that every chained call returns GlideRequestBuilder, which
 * lets calls keep chaining without casts. Each override forwards to the parent and casts its
 * result. The cast holds because the parent returns this builder or a copy made by clone, and a
 * clone keeps its runtime class. Builders are created by GlideRequests.as, and withSize,
 * withSquareSize and loadUrl are extra shorthands over override and load.
 */
package app.analytics;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;


/**
 * Glide {@link RequestBuilder} extension.
 */

public class GlideRequestBuilder extends RequestBuilder implements Cloneable {

    /**
     * Package-private: GlideRequests.as creates these, passing itself as the request manager and
     * the requested resource class as transcodeClass.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder transition(TransitionOptions transitionOptions) {
        return (GlideRequestBuilder) super.transition(transitionOptions);
    }

    /**
     * Shorthand for override(width, height): withSize(200, 100) asks Glide to load the image at
     * 200 by 100 pixels instead of the target view's size.
     */
    public GlideRequestBuilder withSize(int width, int height) {
        return override(width, height);
    }

    /**
     * Uses one value for both sides, so withSquareSize(64) loads a 64 by 64 pixel image through
     * the single-argument override.
     */
    public GlideRequestBuilder withSquareSize(int size) {
        return override(size);
    }

    /**
     * Because url is declared String, overload resolution picks load(String) at compile time, the
     * same path as calling load directly.
     */
    public GlideRequestBuilder loadUrl(String url) {
        return load(url);
    }

    @Override
    public GlideRequestBuilder useAnimationPool(boolean isAnimationEnabled) {
        return (GlideRequestBuilder) super.useAnimationPool(isAnimationEnabled);
    }

    @Override
    public GlideRequestBuilder addListener(RequestListener loadChainListener) {
        // Adds the listener next to any already set, whereas listener below replaces them with
        // just the one given.
        return (GlideRequestBuilder) super.addListener(loadChainListener);
    }


    @Override
    public GlideRequestBuilder apply(BaseRequestOptions that) {
        // Merges the given options over this builder's own, so values set in that win over the
        // ones already here.
        return (GlideRequestBuilder) super.apply(that);
    }

    @Override
    public GlideRequestBuilder clone() {
        // Copies the builder, so one configured base can be reused for several loads without the
        // loads changing each other's options.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder decode(Class decodeClass) {
        return (GlideRequestBuilder) super.decode(decodeClass);
    }

    @Override
    public GlideRequestBuilder diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        return (GlideRequestBuilder) super.diskCacheStrategy(cacheStrategy);
    }

    @Override
    public GlideRequestBuilder dontTransform() {
        return (GlideRequestBuilder) super.dontTransform();
    }

    @Override
    public GlideRequestBuilder downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder) super.downsample(strategy);
    }

    /**
     * Resource id of the drawable shown when the load fails; placeholder takes the one shown while
     * the load runs.
     */
    @Override
    public GlideRequestBuilder error(int id) {
        return (GlideRequestBuilder) super.error(id);
    }

    @Override
    public GlideRequestBuilder listener(RequestListener load) {
        return (GlideRequestBuilder) super.listener(load);
    }

    @Override
    public GlideRequestBuilder load(Drawable drawable) {
        return (GlideRequestBuilder) super.load(drawable);
    }

    /**
     * The load overloads pass the model on unchanged, so a null Integer or String reaches the parent as
     * is.
     */
    @Override
    public GlideRequestBuilder load(Integer resourceId) {
        return (GlideRequestBuilder) super.load(resourceId);
    }

    @Override
    public GlideRequestBuilder load(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    public GlideRequestBuilder load(String url) {
        return (GlideRequestBuilder) super.load(url);
    }

    /**
     * The optional transformations apply only to resource types that have a matching
     * transformation and skip the rest instead of failing.
     */
    @Override
    public GlideRequestBuilder optionalCenterCrop() {
        return (GlideRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder optionalCenterInside() {
        return (GlideRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder optionalCircleCrop() {
        return (GlideRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public GlideRequestBuilder optionalFitCenter() {
        return (GlideRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public GlideRequestBuilder override(int i) {
        return (GlideRequestBuilder) super.override(i);
    }

    @Override
    public GlideRequestBuilder override(int width, int i) {
        return (GlideRequestBuilder) super.override(width, i);
    }

    @Override
    public GlideRequestBuilder placeholder(int id) {
        return (GlideRequestBuilder) super.placeholder(id);
    }

    @Override
    public GlideRequestBuilder priority(Priority priority) {
        return (GlideRequestBuilder) super.priority(priority);
    }

    @Override
    public GlideRequestBuilder set(Option key, Object value) {
        return (GlideRequestBuilder) super.set(key, value);
    }

    /**
     * The key becomes part of the cache key, so changing the signature makes Glide miss the
     * entries cached under the old one.
     */
    @Override
    public GlideRequestBuilder signature(Key key) {
        return (GlideRequestBuilder) super.signature(key);
    }

    /**
     * Scales the target size, e.g. 0.5f with a 400 by 300 view loads about 200 by 150 pixels.
     */
    @Override
    public GlideRequestBuilder sizeMultiplier(float f) {
        return (GlideRequestBuilder) super.sizeMultiplier(f);
    }

    @Override
    public GlideRequestBuilder skipMemoryCache(boolean b) {
        return (GlideRequestBuilder) super.skipMemoryCache(b);
    }

    /**
     * Loads a copy at this fraction of the full size first, e.g. 0.25f, and shows it until the
     * full request finishes.
     */
    @Override
    public GlideRequestBuilder thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder) super.thumbnail(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder thumbnail(RequestBuilder thumbnailRequest) {
        return (GlideRequestBuilder) super.thumbnail(thumbnailRequest);
    }

    @Override
    public GlideRequestBuilder timeout(int i) {
        return (GlideRequestBuilder) super.timeout(i);
    }

    @Override
    public GlideRequestBuilder transform(Transformation transformation) {
        return (GlideRequestBuilder) super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder transform(Transformation... transformations) {
        // Applies all the given transformations one after another, in the order passed.
        return (GlideRequestBuilder) super.transform(transformations);
    }
}
