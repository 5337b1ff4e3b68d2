package app.analytics;

import A1.l_2;
import A1.r_2;

import D1.h_2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide {@link RequestManager} extension.
 */

public class GlideRequests extends RequestManager {


    public GlideRequests(Glide glide, l_2 lifecycle, r_2 treeNode,
                           Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * These casts throw ClassCastException if the parent's builder is not a GlideRequestBuilder.
     */
    @Override
    public GlideRequestBuilder k(Drawable drawable) {
        return (GlideRequestBuilder) super.k(drawable);
    }

    @Override
    public GlideRequestBuilder l(Integer integer) {
        return (GlideRequestBuilder) super.l(integer);
    }

    @Override
    public GlideRequestBuilder m(String string) {
        return (GlideRequestBuilder) super.m(string);
    }

    /**
     * Options of any other type are copied into a new GlideRequestOptions first, so the parent
     * always receives that subclass.
     */
    @Override
    protected void r(h_2 requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.r(requestOptions);
        } else {
            super.r(new GlideRequestOptions().a(requestOptions));
        }
    }

    /**
     * Builds the subclass directly rather than casting the parent's builder, passing this manager
     * and the requested class.
     */
    @Override
    public GlideRequestBuilder a(Class resourceClass) {
        return new GlideRequestBuilder(g, this, resourceClass, r);
    }

    @Override
    public GlideRequestBuilder b() {
        return (GlideRequestBuilder) super.b();
    }

    @Override
    public GlideRequestBuilder c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public GlideRequestBuilder d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public GlideRequestBuilder e() {
        return (GlideRequestBuilder) super.e();
    }

}
