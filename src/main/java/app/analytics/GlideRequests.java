/*
 * Request manager subclass that hands out GlideRequestBuilder and keeps its default options as
 * GlideRequestOptions. as builds the builder itself, and the parent's load and as-typed methods go
 * through as, which is why their casts hold.
 */
package app.analytics;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide {@link RequestManager} extension.
 */

public class GlideRequests extends RequestManager {


    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                           Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder load(Drawable drawable) {
        return (GlideRequestBuilder) super.load(drawable);
    }

    @Override
    public GlideRequestBuilder load(Integer integer) {
        return (GlideRequestBuilder) super.load(integer);
    }

    @Override
    public GlideRequestBuilder load(String string) {
        return (GlideRequestBuilder) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Both branches store a GlideRequestOptions: options already of that type pass through,
        // and any other type is copied onto a new instance via apply.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder as(Class resourceClass) {
        // Uses the protected glide and context fields and passes this manager, so requests from
        // the builder are tracked by this manager's lifecycle.
        return new GlideRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder asFile() {
        return (GlideRequestBuilder) super.asFile();
    }

    @Override
    public GlideRequestBuilder asGif() {
        return (GlideRequestBuilder) super.asGif();
    }

}
