/*
 * Static shortcuts that ask Glide for the request manager tied to a context, view, fragment or
 * activity and cast it to GlideRequests; with simply delegates to withContext, and each cast
 * throws ClassCastException if Glide hands back any other manager type.
 */
package app.analytics;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public abstract class GlideAccess {

    public static GlideRequests withContext(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Context context) {
        return withContext(context);
    }

    public static GlideRequests withView(View view) {
        return (GlideRequests) Glide.with(view);
    }

    public static GlideRequests withFragment(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests withActivity(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
