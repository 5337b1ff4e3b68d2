package app.analytics;

import D1.a_2;
import D1.g_2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import m1.e_2;

/**
 * Glide {@link RequestBuilder} extension.
 */

public class GlideRequestBuilder extends RequestBuilder implements Cloneable {

    /**
     * Package-private: GlideRequests.a creates these, passing itself as the request manager and
     * the requested resource class as transcodeClass.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Every override here calls the parent and casts the result back, so chains keep this type; a
     * parent result of another class throws ClassCastException.
     */
    @Override
    public GlideRequestBuilder V0(TransitionOptions transitionOptions) {
        return (GlideRequestBuilder) super.V0(transitionOptions);
    }

    @Override
    public GlideRequestBuilder v0(boolean isAnimationEnabled) {
        return (GlideRequestBuilder) super.v0(isAnimationEnabled);
    }

    @Override
    public GlideRequestBuilder w0(g_2 loadChainListener) {
        return (GlideRequestBuilder) super.w0(loadChainListener);
    }


    @Override
    public GlideRequestBuilder a(a_2 that) {
        return (GlideRequestBuilder) super.a(that);
    }

    /**
     * A clone that is not of this runtime class fails the cast.
     */
    @Override
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder h(Class decodeClass) {
        return (GlideRequestBuilder) super.h(decodeClass);
    }

    @Override
    public GlideRequestBuilder i(o1.a_2 cacheStrategy) {
        return (GlideRequestBuilder) super.i(cacheStrategy);
    }

    @Override
    public GlideRequestBuilder k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    public GlideRequestBuilder l(DownsampleStrategy strategy) {
        return (GlideRequestBuilder) super.l(strategy);
    }

    @Override
    public GlideRequestBuilder m(int id) {
        return (GlideRequestBuilder) super.m(id);
    }

    @Override
    public GlideRequestBuilder J0(g_2 load) {
        return (GlideRequestBuilder) super.J0(load);
    }

    @Override
    public GlideRequestBuilder K0(Drawable drawable) {
        return (GlideRequestBuilder) super.K0(drawable);
    }

    /**
     * L0, M0 and N0 pass the model on unchanged, so a null Integer or String reaches the parent as
     * is.
     */
    @Override
    public GlideRequestBuilder L0(Integer resourceId) {
        return (GlideRequestBuilder) super.L0(resourceId);
    }

    @Override
    public GlideRequestBuilder M0(Object model) {
        return (GlideRequestBuilder) super.M0(model);
    }

    @Override
    public GlideRequestBuilder N0(String url) {
        return (GlideRequestBuilder) super.N0(url);
    }

    @Override
    public GlideRequestBuilder V() {
        return (GlideRequestBuilder) super.V();
    }

    @Override
    public GlideRequestBuilder W() {
        return (GlideRequestBuilder) super.W();
    }

    @Override
    public GlideRequestBuilder Y() {
        return (GlideRequestBuilder) super.Y();
    }

    @Override
    public GlideRequestBuilder Z() {
        return (GlideRequestBuilder) super.Z();
    }

    @Override
    public GlideRequestBuilder d0(int i) {
        return (GlideRequestBuilder) super.d0(i);
    }

    @Override
    public GlideRequestBuilder e0(int width, int i) {
        return (GlideRequestBuilder) super.e0(width, i);
    }

    @Override
    public GlideRequestBuilder f0(int id) {
        return (GlideRequestBuilder) super.f0(id);
    }

    @Override
    public GlideRequestBuilder g0(Priority priority) {
        return (GlideRequestBuilder) super.g0(priority);
    }

    @Override
    public GlideRequestBuilder l0(m1.g_2 key, Object value) {
        return (GlideRequestBuilder) super.l0(key, value);
    }

    @Override
    public GlideRequestBuilder m0(e_2 key) {
        return (GlideRequestBuilder) super.m0(key);
    }

    @Override
    public GlideRequestBuilder n0(float f) {
        return (GlideRequestBuilder) super.n0(f);
    }

    @Override
    public GlideRequestBuilder o0(boolean b) {
        return (GlideRequestBuilder) super.o0(b);
    }

    @Override
    public GlideRequestBuilder T0(float sizeMultiplier) {
        return (GlideRequestBuilder) super.T0(sizeMultiplier);
    }

    /**
     * The thumbnail request is passed as given and need not be a GlideRequestBuilder.
     */
    @Override
    public GlideRequestBuilder U0(RequestBuilder thumbnailRequest) {
        return (GlideRequestBuilder) super.U0(thumbnailRequest);
    }

    @Override
    public GlideRequestBuilder p0(int i) {
        return (GlideRequestBuilder) super.p0(i);
    }

    @Override
    public GlideRequestBuilder s0(m1.l_2 transformation) {
        return (GlideRequestBuilder) super.s0(transformation);
    }

    /**
     * The varargs array reaches the parent as one array; a call with no arguments passes an empty
     * array.
     */
    @Override
    public GlideRequestBuilder u0(m1.l_2... transformations) {
        return (GlideRequestBuilder) super.u0(transformations);
    }
}
