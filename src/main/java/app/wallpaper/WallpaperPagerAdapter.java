/*
 * Drives a ViewPager of wallpaper pages: page 0 shows the presenter's custom wallpaper, and page p
 * above 0 shows the wallpaper for AppConstants.shortcutIcons[p - 1]. instantiateItem only
 * inflates; setPrimaryItem picks loadLocalImage when a cached file exists and loadRemoteImage
 * otherwise. Both loaders share loadingStack, which trims pending image views to two and clears
 * the oldest request when a third is added. Each delivered drawable is shown, bitmaps go to the
 * presenter, and an existing blur file for the URL feeds both BlurLayouts, each getting one edge
 * through applyBlur.
 */
package app.wallpaper;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;

import io.alterac.blurkit.BlurLayout;

import java.io.File;
import java.util.ArrayDeque;

import app.core.AppConstants;
import app.core.AssetUrls;
import app.core.DisplayUtils;
import app.core.Utils;

import app.transform.BlurTransformation;
import app.transform.EdgeCropTransformation;

import app.utils.Logger;

public class WallpaperPagerAdapter extends PagerAdapter implements RefreshCallback{

    private Context context;

    private final LayoutInflater inflater;
    /**
     * Image views with a pending request, oldest at the head; loaders append at the tail,
     * listeners remove on success or failure, and every access locks on the deque itself.
     */
    private final ArrayDeque loadingStack;
    /**
     * -1 matches no page, so the next setPrimaryItem loads whatever page it is given.
     */
    private int primaryPosition = -1;

    /**
     * Set by onThemeChanged and cleared only when page 0 becomes primary; while it is set,
     * getItemPosition reports every page as POSITION_NONE.
     */
    private boolean needsReload;
    private RequestManager glideManager;
    private ChatAppearancePresenter store;


    public WallpaperPagerAdapter(Context context, ChatAppearancePresenter store, RequestManager glideManager) {
        this.context = context;
        this.store = store;
        this.glideManager = glideManager;
        // The string is the system service name for LayoutInflater.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        loadingStack = new ArrayDeque();
    }

    /**
     * Shared by every page image view: when one leaves the window its Glide request is cleared,
     * the same call loadingStack uses to cancel old requests.
     */
    View.OnAttachStateChangeListener attachListener =
            new View.OnAttachStateChangeListener() {
        @Override public void onViewAttachedToWindow(View view) { }
        @Override public void onViewDetachedFromWindow(View view) {
            // Clear the Glide request bound to the detached view
            glideManager.clear(view);
        }
    };

    /**
     * The edge is chosen once, when the listener is built: true gives TOP for the upper layout,
     * false gives BOTTOM for the lower one.
     */
    private BlurLayout.BlurSourceListener createBlurListener(boolean top){
        final EdgeCropTransformation.Edge edge = top ? EdgeCropTransformation.Edge.TOP : EdgeCropTransformation.Edge.BOTTOM;
        return (view, url, pixels, width, height) -> applyBlur(edge, view, url, pixels, width, height);
    }

    /**
     * Loads the blur source URL again through Glide, crops it using the layout's size, pixel
     * buffer and edge, and sets the result as the background of the view BlurLayout passes in.
     */
    private void applyBlur(EdgeCropTransformation.Edge edge, View view, String url, int[] pixels, int width, int height){
        pixels[0] = Color.TRANSPARENT;
        glideManager
                .load(url)
                .apply(new RequestOptions()
                        .transform(new EdgeCropTransformation(width, height, pixels, edge))
                        .dontAnimate()
                )
                .into(new ViewBackgroundTarget(this, view));
    }

    /**
     * Loads a file path already on disk at screen size, center-cropped, with no placeholder or
     * thumbnail; setPrimaryItem uses it for cached shortcut wallpapers and for page 0's custom
     * wallpaper.
     */
    public void loadLocalImage(ImageView imageView, BlurLayout[] blurLayouts, String url){
        Point point = DisplayUtils.getScreenSize(context);

        int width = point.x;
        int height = point.y;

        Logger.logInfo("WallpaperPagerAdapter", "Requesting load local resource");

        // Removing before adding keeps each view in the deque only once and moves a reloaded view
        // to the tail as the newest request.
        synchronized (loadingStack){
            // Insert last image view reference
            loadingStack.remove(imageView);
            loadingStack.add(imageView);
        }

        synchronized (loadingStack){
            // With A and B pending, a request for C makes the size 3, so A is popped from the head
            // and its request cleared, leaving B and C.
            if(loadingStack.size() > 2){
                Logger.logInfo("WallpaperPagerAdapter", "Pop and cancel last loading request");
                // Cancel loading the first in the stack
                View imageViewPopped = (View) loadingStack.pop();
                glideManager.clear(imageViewPopped);
            }
        }

        glideManager
                .load(url)
                .addListener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

                        Logger.logInfo("WallpaperPagerAdapter", "load failed");

                        synchronized (loadingStack){
                            loadingStack.remove(imageView);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
                    }


                    public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource){
                        synchronized (loadingStack){
                            loadingStack.remove(imageView);
                        }

                        return false;
                    }
                })
                .apply(new RequestOptions()
                    .override(width, height)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate())
                .into(new CustomViewTarget(imageView){
                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        Logger.logInfo("WallpaperPagerAdapter", "Resource cleared");
                    }


                    @Override
                    protected void onResourceLoading(Drawable placeholder) {
                        Logger.logInfo("WallpaperPagerAdapter", "Resource loading");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        store.onWallpaperSaved(url);
                        Logger.logInfo("WallpaperPagerAdapter", "Load failed");
                    }

                    // Only a BitmapDrawable is saved, with false, and reported downloaded; the
                    // blur setup below runs for any drawable once the URL's blur file exists.
                    public void setDrawable(Drawable drawable, Transition transition) {

                        imageView.setImageDrawable(drawable);

                        if(drawable instanceof BitmapDrawable){
                            store.saveWallpaperBitmap(((BitmapDrawable) drawable).getBitmap(), url, false);
                            store.onWallpaperDownloaded(url);
                        }

                        // Any exception from the blur file lookup or the BlurLayout calls is
                        // printed and ignored, leaving the image already shown.
                        try{
                            File blurFile = Utils.getBlursFile(context, url);
                            if(blurFile.exists()){
                                // Color chat background
                                blurLayouts[0].setBlurSource(blurFile.getAbsolutePath(), createBlurListener(true));
                                blurLayouts[0].startBlur();
                                blurLayouts[0].refreshBlur();

                                blurLayouts[1].setBlurSource(blurFile.getAbsolutePath(), createBlurListener(false));
                                blurLayouts[1].startBlur();
                                blurLayouts[1].refreshBlur();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        setDrawable((Drawable) resource, transition);
                    }
                });
    }

    /**
     * Same flow as loadLocalImage, plus a blurred placeholder from the icon resource. Only a
     * full-height delivery is saved, with true.
     */
    public void loadRemoteImage(ImageView imageView, BlurLayout[] blurLayouts, int placeholderRes, String url){
        Point point = DisplayUtils.getScreenSize(context);

        int width = point.x;
        int height = point.y;

        // Thumbnail options: the icon is blurred with BlurTransformation(25) and sized two pixels
        // shorter than the screen, which is how setDrawable tells it apart from the full image.
        RequestOptions placeholderOptions = new RequestOptions()
                .override(width, height - 2)
                .transform(new BlurTransformation(25))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        // Glide runs this icon request as the thumbnail alongside the URL request, so the blurred
        // icon can show before the download finishes.
        RequestBuilder placeholderRequest = glideManager.load(placeholderRes).apply(placeholderOptions);

        Logger.logInfo("WallpaperPagerAdapter", "Requesting load url");

        synchronized (loadingStack){
            // Insert last image view reference
            loadingStack.remove(imageView);
            loadingStack.add(imageView);
        }

        synchronized (loadingStack){
            Logger.logInfo("WallpaperPagerAdapter", "mLoadingWallpaperStack size ="+loadingStack.size());
            if(loadingStack.size() > 2){
                Logger.logInfo("WallpaperPagerAdapter", "Pop and cancel loading the first request");
                // Cancel loading the first in the stack
                View imageViewPopped = (View) loadingStack.pop();
                glideManager.clear(imageViewPopped);
            }
        }

        // The URL request gets a 60000 ms timeout and shows the raw icon as placeholder while
        // neither request has delivered.
        glideManager.load(url)
                .timeout(60000)
                .addListener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

                        Logger.logInfo("WallpaperPagerAdapter", "load failed");

                        synchronized (loadingStack){
                            loadingStack.remove(imageView);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
                    }


                    public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource){
                        synchronized (loadingStack){
                            loadingStack.remove(imageView);
                        }

                        return false;
                    }
                })
                .apply(new RequestOptions()
                        .override(width, height)
                        .centerCrop()
                        .placeholder(placeholderRes)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate())
                .thumbnail(placeholderRequest)
                .into(new CustomViewTarget(imageView){

                    // Counts deliveries since the last onResourceLoading and is used only in the
                    // log; the thumbnail and the full image each count, so it can reach 2.
                    int resourceCount = 0;

                    // Set on failure and never reset, so later deliveries to this target are still
                    // shown but no longer saved.
                    boolean failed = false;

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        Logger.logInfo("WallpaperPagerAdapter", "Resource cleared");
                    }


                    @Override
                    protected void onResourceLoading(Drawable placeholder) {
                        Logger.logInfo("WallpaperPagerAdapter", "Resource loading");
                        // Reset resource count
                        resourceCount = 0;
                        super.onResourceLoading(placeholder);
                        // The presenter is told the URL is loading, then the placeholder passed
                        // in, the icon set through placeholder(), is shown in the image view.
                        store.onWallpaperLoading(url);
                        imageView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger.logInfo("WallpaperPagerAdapter", "Load failed");
                        store.onWallpaperSaved(url);
                        failed = true;
                    }

                    // Called for the blurred thumbnail and for the full image, in whatever order
                    // they arrive, and each delivery replaces the shown drawable.
                    public void setDrawable(Drawable resource, Transition transition) {
                        resourceCount++;
                        Logger.logInfo("WallpaperPagerAdapter", "Resource ready (count="+resourceCount+")");

                        imageView.setImageDrawable(resource);

                        if(resource instanceof BitmapDrawable){
                            // We want to use only the enlarged bitmap
                            if(!failed){
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                // On a 1080x2400 screen the full image is requested 2400 high and
                                // the thumbnail 2398, so only the full bitmap passes and is saved
                                // with true.
                                if(bitmap.getHeight() == height){
                                    store.saveWallpaperBitmap(bitmap, url, true);
                                    store.onWallpaperDownloaded(url);
                                }
                            }
                        }

                        // Runs on every delivery, thumbnail included, and refreshes each layout
                        // before setting its source and starting it, the reverse of
                        // loadLocalImage's order.
                        File blurFile = Utils.getBlursFile(context, url);
                        if(blurFile.exists()){
                            // Color chat background
                            blurLayouts[0].refreshBlur();
                            blurLayouts[0].setBlurSource(blurFile.getAbsolutePath(), createBlurListener(true));
                            blurLayouts[0].startBlur();

                            blurLayouts[1].refreshBlur();
                            blurLayouts[1].setBlurSource(blurFile.getAbsolutePath(), createBlurListener(false));
                            blurLayouts[1].startBlur();
                        }
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        setDrawable((Drawable) resource, transition);
                    }
                });
    }

    @Override
    public int getCount(){
        // Page 0 is the custom wallpaper, plus one page per shortcut icon; with 5 icons there are
        // 6 pages and page 3 maps to shortcutIcons[2].
        return AppConstants.shortcutIcons.length + 1;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.logInfo("WallpaperPagerAdapter", "Instantiate Item");

        // Inflated with no parent and added to the container by hand; the image view ID here must
        // match the one setPrimaryItem looks up.
        View itemView = inflater.inflate(2131558768,null);
        ImageView imageView = itemView.findViewById(2131362536);

        container.addView(itemView);
        //Get a reference to the Positon in view pager
        itemView.setTag(position);
        // Nothing is loaded here; loading waits until setPrimaryItem picks this page.
        imageView.addOnAttachStateChangeListener(attachListener);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Exceptions from removeView are printed and ignored; the page's Glide request is cleared
        // by attachListener when its image view detaches.
        try{
            container.removeView((View) object);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so identity is the match.
        return o == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Loads only when the primary position changes, except page 0, which reloads its custom
        // wallpaper on every call.
        if ((position != primaryPosition) || (position == 0)){

            if (object instanceof View) {
                Logger.logInfo("WallpaperPagerAdapter", "Set primary item");

                View view = (View) object;

                primaryPosition = position;

                ImageView imageView = view.findViewById(2131362536);

                // Read last color setting
                int colorCode = store.getThemeColor();

                // Both layouts take the theme color as overlay; only the top one is paused here,
                // and the loaders call startBlur again once a blur file exists.
                BlurLayout blurLayoutTop = view.findViewById(2131363369);
                blurLayoutTop.setOverlayColor(colorCode);
                blurLayoutTop.pauseBlur();

                BlurLayout blurLayoutBottom = view.findViewById(2131362041);
                blurLayoutBottom.setOverlayColor(colorCode);

                if(position > 0){
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackground(null);

                    // Page 3 uses shortcutIcons[2]; the icon's resource entry name plus .jpg names
                    // the cached file, and the same entry name builds the remote URL.
                    int shortcutIcon = AppConstants.shortcutIcons[position -1];

                    String resourceName = context.getResources().getResourceEntryName(shortcutIcon);
                    String file = resourceName + ".jpg";
                    File cacheFile = Utils.getWallpapersFile(context, file);
                    // A cached file loads as a local path; otherwise the URL is fetched with the
                    // icon resource as placeholder and blurred thumbnail.
                    if(cacheFile.exists()){
                        Logger.logInfo("WallpaperPagerAdapter", "Instantiate item : File existing");

                        try{
                            loadLocalImage(imageView, new BlurLayout[]{blurLayoutTop, blurLayoutBottom}, cacheFile.getAbsolutePath());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        Logger.logInfo("WallpaperPagerAdapter", "Instantiate item : File not existing");
                        try{
                            String url = AssetUrls.wallpaperUrl(resourceName);
                            loadRemoteImage(imageView, new BlurLayout[]{blurLayoutTop, blurLayoutBottom}, AppConstants.shortcutIcons[position -1], url);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    // needsReload is cleared only here, so after onThemeChanged pages keep being
                    // reported as POSITION_NONE until page 0 becomes primary.
                    needsReload = false;
                    // Blanked first, so a null custom theme leaves page 0 empty rather than
                    // showing an earlier image.
                    imageView.setImageDrawable(null);
                    String customWallpaper = store.getCustomTheme();
                    if(customWallpaper != null){
                        view.setTag(customWallpaper);
                        loadLocalImage(imageView, new BlurLayout[]{blurLayoutTop, blurLayoutBottom}, customWallpaper);
                    }
                }
            }

        }
    }

    @Override
    public void onThemeChanged() {
        // needsReload makes getItemPosition return POSITION_NONE, so notifyDataSetChanged has the
        // pager destroy and re-instantiate its pages; primaryPosition -1 lets the next
        // setPrimaryItem load even if the same page stays primary.
        needsReload = true;
        primaryPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE; otherwise the default result from super is used.
        if(needsReload){
            return -2;
        }else{
            return super.getItemPosition(object);
        }
    }
}
