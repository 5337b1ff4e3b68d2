/*
 * Loads chat images, GIFs and video media into an ImageView through a Glide RequestManager and
 * keeps the view's size in step with the media. displayImage sizes the view and keeps the current
 * source in the view's image_source_tag, so a recycled view drops its old request. loadMedia then
 * picks a request by mime type; when the type is missing, it is first looked up asynchronously.
 * Ordinary images first compute a downsample ratio from their decoded bounds. A shared Glide
 * listener writes the rendered height onto the ImageMedia when none is stored yet, then tells the
 * ImageActionListener.
 */
package app.chat.thread;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import imaging.ImageRequestOptions;
import media.MediaActionHandler.ImageLoadType;
import app.messaging.AppServices;
import app.text.spans.ImageResizeTransform;
import app.utils.ColorUtils;
import app.utils.Logger;
import messaging.model.ImageMedia;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.prirara.chat.sms.R;
import com.stfalcon.chatkit.utils.RoundedImageView;

import java.util.function.Consumer;

import java.io.File;
import java.io.InputStream;

public abstract class ChatImageLoader {

    /**
     * Receives load events: onTagSet and onTagCleared carry tag keys from RoundedImageView or a
     * replaced source, and onImageReady fires after a missing media height has been filled in.
     */
    public interface ImageActionListener {
        void onTagSet(String key);
        void onTagCleared(String key);
        void onImageReady();
    }

    /**
     * Returns the factor that keeps the decoded width within 1.5 times maxWidth. Only the bounds
     * are decoded, so no pixels are allocated. A path that exists on disk is read as a file;
     * anything else is parsed as a Uri and read through the ContentResolver.
     */
    private static float calcDownsampleRatio(Context context, String imageUrl, float maxWidth) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        if ((new File(imageUrl)).exists())
            BitmapFactory.decodeFile((new File(imageUrl)).getAbsolutePath(), bounds);
        else {
            InputStream providerInputStream = null;
            try {
                providerInputStream = context.getContentResolver().openInputStream(Uri.parse(imageUrl));
            } catch (Exception e) {
                // An unreadable source leaves the bounds empty, so the ratio falls back to 1.
            }

            if (providerInputStream != null) {
                try {
                    BitmapFactory.decodeStream(providerInputStream, null, bounds);
                } finally {
                    try {
                        providerInputStream.close();
                    } catch (Exception e) {
                        // Closing is best effort; the bounds are already decoded.
                    }
                }
            }
        }
        // Example: maxWidth 660 gives a limit of 990, so a 1980 px wide image yields 990 / 1980 =
        // 0.5. A 900 px image or a failed decode (width 0 or -1) keeps 1.
        float width = maxWidth * 1.5f, originalWidth = bounds.outWidth;

        if (width > 0 && originalWidth > width)
            return width / originalWidth;

        return 1f;
    }

    /**
     * Builds one listener per load, capturing the view, media and callback so the ready handler
     * writes the height back to the same ImageMedia.
     */
    private static RequestListener createGlideListener(ImageView target, String source, ImageMedia imageMedia, ImageActionListener listener){
        return new RequestListener() {
            // Logs the error and passes the source to AppServices.addRecent, catching anything
            // that call throws so it cannot escape into Glide's callback. Returning false leaves
            // Glide's normal failure handling in place.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                if(e != null)
                    Logger.logError("ChatViewImageLoader", "Glide failed to load : " + e.getMessage());
                else{
                    Logger.logError("ChatViewImageLoader", "Glide failed to load : GlideException == null");
                }
                try {
                    AppServices.getInstance().addRecent(source);
                }catch (Exception ex){
                    StringUtils.logError("ChatViewImageLoader", ex);
                }

                return false;
            }

            // Returning false lets Glide still set the resource on the view; this handler only
            // reads its size. A resource that is not a Drawable leaves both sizes at 0, which
            // falls back to the view's measured height.
            @Override
            public boolean onResourceReady(Object resource, Object model, Target glideTarget, DataSource dataSource, boolean isFirstResource) {
                int intrinsicHeight = 0;
                int intrinsicWidth = 0;
                if(resource instanceof  Drawable) {
                    Drawable resizedImage = (Drawable) resource;

                    intrinsicHeight = resizedImage.getIntrinsicHeight();
                    intrinsicWidth = resizedImage.getIntrinsicWidth();
                }
                if(imageMedia!=null)
                    if(imageMedia.getImageHeight() == 0){
                        int finalIntrinsicHeight1 = intrinsicHeight;
                        int finalIntrinsicWidth1 = intrinsicWidth;

                        Runnable runDelayed = () -> applyImageSize(finalIntrinsicHeight1, finalIntrinsicWidth1,
                                imageMedia,target,listener);
                        // Posting runs the sizing on the view's message queue after the current
                        // work, so the measured width is read later rather than during this
                        // callback.
                        target.post(runDelayed);
                    }

                return false;
            }

            // Scales the intrinsic height to the measured width, keeping the aspect ratio: a
            // drawable 400 wide and 300 high, in a view measured 600 wide, gives 300 * 600 / 400 =
            // 450 (integer division). With an unknown size the measured height is stored instead.
            // With a zero measured width nothing is stored, yet onImageReady still fires.
            private static void applyImageSize(int finalIntrinsicHeight, int finalIntrinsicWidth,
                                               ImageMedia imageMedia, ImageView target,
                                               ImageActionListener listener) {
                if(finalIntrinsicHeight > 0 && finalIntrinsicWidth > 0){
                    if(target.getMeasuredWidth() >  0)
                        imageMedia.setImageHeight( (finalIntrinsicHeight * target.getMeasuredWidth()) / finalIntrinsicWidth);
                } else {
                    imageMedia.setImageHeight(target.getMeasuredHeight());
                }
                if(listener!=null)
                    listener.onImageReady();


            }
        };
    }

    /**
     * Continuation of the asynchronous mime-type lookup; forwards unchanged to loadMedia with the
     * resolved type.
     */
    private static void loadImageSized(Context context, RequestManager mRequestManager, ImageView target, ImageMedia imageMedia, String source, ImageLoadType viewType,  ImageActionListener listener, int minimumSize, int width, boolean shouldTransform, String mineType) {
        loadMedia(
                context,
                mRequestManager,
                target,
                imageMedia,
                source,
                mineType,
                viewType,
                listener,
                minimumSize,
                width,
                shouldTransform
        );
    }

    private static Float computeScaleRatio(Context context, String source, int width) {

        return  calcDownsampleRatio(context,source,width);
    }

    /**
     * With shouldTransform, the whole request is scaled by sizeMultiplier, resized by
     * ImageResizeTransform and reported to the listener. Without it, the full image loads with a
     * thumbnail at the ratio shown first, and no listener is attached, so that path records no
     * height.
     */
    private static void loadImageInto(boolean shouldTransform, RequestManager mRequestManager, String source, int minimumSize, int width, ImageLoadType viewType, RequestListener listener, ImageView target, Float ratio) {

        if (shouldTransform){
            mRequestManager
                    .load(source)
                    .sizeMultiplier(ratio)
                    .apply(ImageRequestOptions
                            .withTransform(new ImageResizeTransform(minimumSize, width, viewType))
                            .build()
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .addListener(listener)
                    .into(target);
        }
        else {
            mRequestManager
                    .load(source)
                    .thumbnail(ratio)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(target);
        }
    }

    /**
     * Shows a message's own media, taking source and mime type from the ImageMedia and always
     * applying the resize transform; imageMedia must not be null.
     */
    public static void displayMedia(Context context, RequestManager mRequestManager, ImageView target, ImageMedia imageMedia, ImageLoadType viewType, ImageActionListener listener) {
        displayImage(
                context,
                mRequestManager,
                target,
                imageMedia,
                imageMedia.getMediaUrl(),
                imageMedia.getMimeType(),
                viewType,
                true,
                listener
        );
    }

    public static void displayImage(Context context, RequestManager mRequestManager, ImageView target, ImageMedia imageMedia, String source, String mimeType, ImageLoadType viewType, boolean shouldTransform, ImageActionListener listener) {
        final ViewGroup.LayoutParams layoutParams = target.getLayoutParams();

        // With no source, the previous image and tag stay in place; only the sender thumbnail is
        // collapsed to zero width.
        if (source == null || source.isEmpty()){

            if(target.getId() == R.id.sender_thumbnail){
                layoutParams.width = (int)StringUtils.dpToPx(context,0);
                target.setLayoutParams(layoutParams);
            }
            return;
        }

        // The tagged source is what gets loaded, stored in the view tag and compared on reuse, so
        // comparisons must use it rather than the raw source.
        String taggedSource = ColorUtils.addQueryParam(source,"ts");

        int minimumSize = (int) context.getResources().getDimension(R.dimen.thread_picture_size);
        int width = (int)StringUtils.dpToPx(context,220);
        int defaultMessageSize = (int)StringUtils.dpToPx(context,72);


        // A view still at the 72 dp width that the typing indicator sets below is widened to 220
        // dp for a real image.
        if (layoutParams.width == defaultMessageSize) {
            layoutParams.width = width;
            target.setLayoutParams(layoutParams);
        }


        // Only a RoundedImageView reports tag events; a released tag reaches the listener as a
        // cleared one.
        if(target instanceof RoundedImageView)
            ((RoundedImageView)target).setImageTagHandler(new RoundedImageView.ImageTagHandler(){
                @Override
                public void onTagShown(String tag) {
                    if(listener!=null)
                        listener.onTagSet(tag);
                }

                @Override
                public void onTagCleared(String tag) {
                    if(listener!=null)
                        listener.onTagCleared(tag);
                }

                @Override
                public void onTagReleased(String tag) {
                    if(listener!=null)
                        listener.onTagCleared(tag);
                }
            });

        // A view recycled for another source drops its previous request first.
        if(target.getTag(R.id.image_source_tag) instanceof String){
            String oldSource = ((String)target.getTag(R.id.image_source_tag));
            if(!taggedSource.equals(oldSource)){
                if(listener!=null)
                    listener.onTagCleared(oldSource);
                mRequestManager.clear(target);
            }
        }

       // A stored height reserves the final space up front. A height of 0 means unknown, so the
       // view wraps content until the listener fills the height in; with no media the view fills
       // its parent.
       if (imageMedia != null)
            layoutParams.height = imageMedia.getImageHeight() != 0 ? imageMedia.getImageHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        target.requestLayout();

        // Stored after the clear above, so the next call on this view compares against this
        // source.
        target.setTag(R.id.image_source_tag, taggedSource);

        // Compared against the raw source. The indicator is a bundled animated resource shown at a
        // fixed 72 x 56 dp with no listener, so it records no height.
        if (source.equals("typing_indicator.gif")){
            layoutParams.width = (int)StringUtils.dpToPx(context,72);
            layoutParams.height = (int)StringUtils.dpToPx(context,56);

            target.setLayoutParams(layoutParams);

            mRequestManager
                    .asGif()
                    .load(R.drawable.animated_typing)
                    .apply(new ImageRequestOptions().cacheStrategy(DiskCacheStrategy.RESOURCE))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(target);
        }else {


            if(StringUtils.isNullOrBlank(mimeType)) {
                String finalSource1 = taggedSource;
                StringUtils.subscribeTask(StringUtils.getMimeTypeAsync(context,taggedSource), (Consumer<String>) aString -> {
                    loadImageSized(context, mRequestManager, target, imageMedia, finalSource1, viewType,
                            listener, minimumSize, width, shouldTransform,aString);
                });
            }else {
                loadMedia(context, mRequestManager, target, imageMedia, taggedSource, mimeType, viewType,
                        listener, minimumSize, width, shouldTransform);
            }
        }
    }

    /**
     * Checks run in this order: a type containing "video", then exactly "image/gif", then sticker
     * media whose id contains "sticker", then ordinary images. Video and GIF use the resize
     * transform without a ratio. Stickers load untransformed. Only ordinary images compute a ratio
     * and honour shouldTransform.
     */
    private static void loadMedia(Context context, RequestManager mRequestManager, ImageView target, ImageMedia imageMedia, String source, String mimeType, ImageLoadType viewType, ImageActionListener listener, int minimumSize, int width, boolean shouldTransform) {
        RequestListener imageLoadListener = createGlideListener(target,source,imageMedia,listener);
        if (mimeType != null && mimeType.contains("video")) {
            mRequestManager
                    .load(source)
                    .apply(ImageRequestOptions
                            .withTransform(new ImageResizeTransform(minimumSize, width, viewType))
                            .build()
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .addListener(imageLoadListener)
                    .into(target);

        } else if (mimeType != null && mimeType.equals("image/gif")) {
            mRequestManager
                    .asGif()
                    .load(source)
                    .apply(ImageRequestOptions
                            .withTransform(new ImageResizeTransform(minimumSize, width, viewType))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .addListener(imageLoadListener)
                    .into(target);
        }

        else if (mimeType != null && imageMedia != null && imageMedia.getMediaId() != null && imageMedia.getMediaId().contains("sticker")){
            mRequestManager
                    .load(source)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .addListener(imageLoadListener)
                    .into(target);
        }
        else {
            // The downsample ratio reads the image bounds, so it is computed off the caller's thread.
            String finalSource = source;
            StringUtils.subscribeCallable(() -> (computeScaleRatio(context,source,width)), new Consumer<Float>() {
                @Override
                public void accept(Float ratio) {
                    loadImageInto(shouldTransform, mRequestManager, finalSource, minimumSize, width, viewType, imageLoadListener, target, ratio);
                }
            });
        }
    }
}
