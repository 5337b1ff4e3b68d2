package common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.messages.MessagesListAdapter;


import java.util.ArrayList;

import app.swipe.MediaPagerAdapter;
import app.swipe.MediaViewerFragment;
import media.MediaActionHandler;
import messaging.model.LinkPreview;
import messaging.model.MagicCard;

/**
 * A row of the message list. Rows bind their item, open a link preview when its content is
 * tapped, and open media in the media viewer.
 */
public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

    /** Loads the row's images; also hands the viewer what it needs. Set when the row is bound. */
    public MediaActionHandler imageLoader;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    /** Shows the item in this row. */
    public abstract void onBind(Object data);

    /** The content of the row was tapped: a link preview opens its page. */
    public void onContentClicked(Object data) {
        if (data instanceof LinkPreview && ((LinkPreview) data).getPreviewUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((LinkPreview) data).getPreviewUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                itemView.getContext().startActivity(intent);
            } catch (Exception ignored) {
                // no app can open the link
            }
        }
    }

    /**
     * Opens the media viewer on the attachments of the list, at the page of item. The listener
     * is told when a page's message is picked in the viewer.
     */
    public void openMedia(Object item, ArrayList attachments, MediaPagerAdapter.AdapterListener listener) {
        FragmentActivity activity = findActivity(itemView.getContext());
        if (activity == null || attachments == null || attachments.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < attachments.size(); i++) {
            Object attachment = attachments.get(i);
            if (attachment instanceof MagicCard) {
                Object wrapper = ((MagicCard) attachment).getItem();
                if (wrapper instanceof MessagesListAdapter.MessageWrapper
                        && item == ((MessagesListAdapter.MessageWrapper) wrapper).item) {
                    position = i;
                    break;
                }
            }
        }
        MediaViewerFragment viewer = new MediaViewerFragment.MediaViewerBuilder(activity, imageLoader)
                .setItems(attachments)
                .setPosition(position)
                .setAdapterListener(listener)
                .build();
        viewer.show(activity.getSupportFragmentManager(), "media_viewer");
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
