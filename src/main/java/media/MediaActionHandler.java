package media;

import android.os.Parcelable;
import android.widget.ImageView;

import java.util.List;

import messaging.model.ImageMedia;
import messaging.model.MessageContent;

/**
 * What a screen that shows media (the chat list, the attachment sheet, the media viewer) asks of
 * its host: loading images into views and the actions on media that need the host. An action
 * that a host does not take over is reported as failed to the host's ActionCallback.
 */
public abstract class MediaActionHandler implements Parcelable {

    /** How much of an image a view shows. */
    public enum ImageLoadType {
        ALL
    }

    /** The outcome of an action that may need a permission. */
    public interface ActionCallback {
        void onGranted();

        void onDenied();

        void onError();
    }

    private ActionCallback actionCallback;

    /** Loads the image at path (a file path or content URI) into the view. */
    public abstract void loadImage(ImageView imageView, String id, String path, ImageLoadType type);

    /** Loads the preview of a media message into the view. */
    public abstract void loadMedia(ImageView imageView, ImageMedia media, ImageLoadType type);

    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    /**
     * Asks for the storage access that saving media needs. Without an override none is needed, and
     * the callback is granted at once.
     */
    public void requestPermission(ActionCallback callback) {
        callback.onGranted();
    }

    /** Deletes the given attachments. */
    public void deleteAttachments(List attachments) {
        reportUnsupported();
    }

    /** Shows the details of the given media. */
    public void showInfo(List<MessageContent> items) {
        reportUnsupported();
    }

    private void reportUnsupported() {
        if (actionCallback != null) {
            actionCallback.onError();
        }
    }
}
