package app.analytics;

import D1.a_2;
import D1.h_2;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import m1.e_2;
import m1.g_2;
import m1.l_2;

/**
 * Glide {@link h_2} extension that returns its own type from every call.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {

    /**
     * GlideRequests.r calls this on a fresh instance to carry options of any other type over into
     * this class.
     */
    @Override
    public GlideRequestOptions a(a_2 that) {
        return (GlideRequestOptions) super.a(that);
    }

    /**
     * Each override calls the parent and casts the result back, so chained calls keep this type; a
     * parent result of another class throws ClassCastException.
     */
    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    /**
     * The cast needs the parent's clone to keep this runtime class; a copy of any other type fails
     * here.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions h(Class decodeClass) {
        return (GlideRequestOptions) super.h(decodeClass);
    }

    @Override
    public GlideRequestOptions i(o1.a_2 cacheStrategy) {
        return (GlideRequestOptions) super.i(cacheStrategy);
    }

    @Override
    public GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }

    @Override
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @Override
    public GlideRequestOptions l(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.l(strategy);
    }

    @Override
    public GlideRequestOptions m(int id) {
        return (GlideRequestOptions) super.m(id);
    }

    @Override
    public GlideRequestOptions n() {
        return (GlideRequestOptions) super.n();
    }

    @Override
    public GlideRequestOptions V() {
        return (GlideRequestOptions) super.V();
    }

    @Override
    public GlideRequestOptions W() {
        return (GlideRequestOptions) super.W();
    }

    @Override
    public GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @Override
    public GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public GlideRequestOptions d0(int i) {
        return (GlideRequestOptions) super.d0(i);
    }

    @Override
    public GlideRequestOptions e0(int width, int i) {
        return (GlideRequestOptions) super.e0(width, i);
    }

    @Override
    public GlideRequestOptions f0(int id) {
        return (GlideRequestOptions) super.f0(id);
    }

    @Override
    public GlideRequestOptions g0(Priority priority) {
        return (GlideRequestOptions) super.g0(priority);
    }

    /**
     * Key and value reach the parent as given; this class adds no checks.
     */
    @Override
    public GlideRequestOptions l0(g_2 key, Object value) {
        return (GlideRequestOptions) super.l0(key, value);
    }

    @Override
    public GlideRequestOptions m0(e_2 key) {
        return (GlideRequestOptions) super.m0(key);
    }

    @Override
    public GlideRequestOptions n0(float f) {
        return (GlideRequestOptions) super.n0(f);
    }

    @Override
    public GlideRequestOptions o0(boolean b) {
        return (GlideRequestOptions) super.o0(b);
    }

    @Override
    public GlideRequestOptions s0(l_2 transformation) {
        return (GlideRequestOptions) super.s0(transformation);
    }

    @Override
    public GlideRequestOptions v0(boolean b) {
        return (GlideRequestOptions) super.v0(b);
    }

}
