/*
 * Builds a chat message list adapter whose images load through ChatImageLoader and whose link
 * messages show as a horizontal strip of tile cards. The parent constructor receives two anonymous
 * handlers: a media handler that forwards image and media loads using the captured context and
 * request manager, and a tile handler that creates, rebinds and selects tile views. For text that
 * StringUtils.isShortenedLink accepts, the tile view is a RecyclerView backed by a
 * MagicCardRecyclerViewAdapter, and ChatAppearancePresenter.loadTile fetches the tile for the
 * first extracted URL and pushes it into that adapter. Any other message gets an empty View.
 */
package app.wallpaper;

import io.reactivex.Observer;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.thread.ChatImageLoader;
import app.core.StringUtils;
import app.utils.ColorUtils;
import app.utils.Logger;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.presentation.chat.adapter.MagicCardRecyclerViewAdapter;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.List;

import messaging.model.ImageMedia;
import messaging.model.Message2;

import media.MediaActionHandler;
import common.MessageQuoteCabout;

public class CardMessageAdapter extends MessagesListAdapter {

    /**
     * Both anonymous handlers capture the context and request manager, so every image and tile
     * load for this adapter's lifetime uses them; the presenter is used only to fetch tiles.
     */
    public CardMessageAdapter(Context context, final RequestManager requestManager,
                              final ChatAppearancePresenter presenter) {
        // The parent constructor receives "Me" first, then the media handler, the tile handler,
        // null and false, in that order.
        super("Me", new MediaActionHandler() {
            @Override
            public void loadImage(ImageView view, String uri, String caption, ImageLoadType loadType) {
                // The view, URI, caption and load type pass through unchanged, and the remaining
                // loader arguments are fixed to null and false.
                ChatImageLoader.displayImage(context, requestManager, view, null, uri,
                        caption, loadType, false, null);
            }

            @Override
            public void loadMedia(ImageView mediaView, ImageMedia previewMedia, ImageLoadType
                    loadType) {
                ChatImageLoader.displayMedia(context, requestManager, mediaView, previewMedia,
                        loadType, null);
            }

            public void setItems(List<ImageMedia> items) {

            }

            @Override
            public void setActionCallback(ActionCallback actionCallback) {

            }

            @Override
            public int describeContents() {
                // Returning 0 follows the Parcelable contract for contents that hold no file
                // descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        }, new MessageQuoteCabout() {

            @Override
            public void loadMessages(final String text, final boolean selected, final Observer observer) {
                Logger.logDebug("PREVIEW - adapter", "getPreviewTile() 0");
                StringUtils.isValidUrl(text);
            }

            @Override
            public View createTilesView(ViewGroup parent, Message2 message, boolean selected) {
                // Only text that isShortenedLink accepts gets a tile strip; anything else falls
                // through to the plain View returned at the end.
                String text = message.getText();
                if (StringUtils.isShortenedLink(text)){
                    RecyclerView cardView = null;
                    // An existing RecyclerView among the parent's children is reused; the loop
                    // does not break, so if there are several, the last one found is used.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View child = parent.getChildAt(i);
                        if (child instanceof RecyclerView) {
                            cardView = (RecyclerView) child;
                        }
                    }
                    // When the parent has no RecyclerView, a new one is created; it is returned to
                    // the caller without being added to the parent here.
                    if (cardView == null) {
                        cardView = new RecyclerView(context);
                    }
                    // The height comes from getDialogWidth and the width from getScreenSize, and
                    // each is cast to int, which drops any fractional part.
                    int height = (int) StringUtils
                            .getDialogWidth(parent.getContext());
                    int width = (int) StringUtils
                            .getScreenSize(parent.getContext());
                    cardView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    // Fixed size is declared because the layout params set just above fix the
                    // dimensions regardless of what the adapter holds.
                    cardView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                            LinearLayoutManager.HORIZONTAL, false);
                    cardView.setLayoutManager(layoutManager);
                    // With no item animator, tile updates replace their content without change
                    // animations.
                    cardView.setItemAnimator(null);
                    // A new adapter is built on every call, even when an existing RecyclerView was
                    // found, so any adapter it held before is replaced.
                    MagicCardRecyclerViewAdapter cardAdapter = new MagicCardRecyclerViewAdapter
                            (context);
                    cardView.setAdapter(cardAdapter);
                    // Only the first extracted URL is loaded, so extractUrls must return at least
                    // one entry for a shortened link, or get(0) throws IndexOutOfBoundsException.
                    ArrayList<String> extractedUrls = ColorUtils.extractUrls(text);
                    presenter.loadTile(cardAdapter, message, extractedUrls.get(0), selected);
                    return cardView;
                } else {
                    return new View(context);
                }
            }

            @Override
            public void setTilesSelected(View view, boolean selected) {
                // Selection is applied only after the strip has laid out children and the holder
                // at position 0 is a TileViewHolder; otherwise the call changes nothing.
                if (view != null && view instanceof RecyclerView) {
                    RecyclerView cardRecycler = (RecyclerView) view;
                    if (cardRecycler.getChildCount() > 0 && cardRecycler.findViewHolderForAdapterPosition(0) instanceof
                            MagicCardRecyclerViewAdapter.TileViewHolder) {
                        MagicCardRecyclerViewAdapter.TileViewHolder cardHolder =
                                (MagicCardRecyclerViewAdapter.TileViewHolder) cardRecycler.findViewHolderForAdapterPosition(0);
                        // While the tile is selected, the strip is neither clickable nor
                        // focusable; clearing the selection restores both.
                        cardHolder.setSelectedState(selected);
                        cardRecycler.setClickable(!selected);
                        cardRecycler.setFocusable(!selected);
                    }
                }
            }

            @Override
            public void bindTilesView(View view, Message2 message, boolean selected) {
                String text = message.getText();
                // Binding updates the view only for link text; for any other text the view is left
                // as it is.
                if (StringUtils.isShortenedLink(text)){
                    if (view != null && view instanceof RecyclerView){
                        RecyclerView cardView = (RecyclerView) view;
                        // When the view already holds a tile adapter, that adapter is reused for
                        // the new message.
                        if (cardView.getAdapter() != null && cardView.getAdapter() instanceof
                                MagicCardRecyclerViewAdapter) {
                            final MagicCardRecyclerViewAdapter cardAdapter =
                                    (MagicCardRecyclerViewAdapter) cardView.getAdapter();
                            // The adapter first receives a null tile for this message; the fetched
                            // tile then arrives later through the same onTileChanged callback from
                            // loadTile.
                            cardAdapter.onTileChanged(null, message);
                            ArrayList<String> extractedUrls = ColorUtils.extractUrls(text);
                            presenter.loadTile(cardAdapter, message, extractedUrls.get(0), selected);
                        } else {
                            // A RecyclerView without a tile adapter gets a new one first, matching
                            // the setup in createTilesView.
                            MagicCardRecyclerViewAdapter cardAdapter = new MagicCardRecyclerViewAdapter
                                    (context);
                            cardView.setAdapter(cardAdapter);
                            ArrayList<String> extractedUrls = ColorUtils.extractUrls(text);
                            presenter.loadTile(cardAdapter, message, extractedUrls.get(0), selected);
                        }
                    }
                }
            }
        }, null, false);
    }
}
