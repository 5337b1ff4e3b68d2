/*
 * Backs a chat ListView with eight row layouts, one for each message kind (text, image, audio,
 * video) and sender side (own or peer). getView inflates or recycles a row, caches its views in a
 * MessageViewHolder tag, and bindMessage dispatches to a binder for each kind that tints the
 * bubble, sets the time and loads the avatar and attachment. Bitmaps load on background threads
 * through ImageLoadTask and reach views on the main thread, and video download callbacks check the
 * holder's boundMessage before touching a possibly reused row. All audio rows share one
 * AudioPlayer, and each ChatMessage keeps its own play state. Taps go out through ChatListener.
 */
package chat.ui;

import assets.AssetEntity;
import assets.ChatActionListener;
import audio.AudioPlayer;
import download.AssetDownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.BitmapCallback;
import util.DrawableUtils;
import util.ImageLoader;
import util.Logger;
import util.TextFormatter;
import util.ViewUtils;

import model.ChatMessage;
import model.MessageAction;
import reporting.CrashReporter;
import threading.ThreadUtils;

import com.instabug.bug.R;
import com.instabug.library.ui.custom.CircularImageView;
import com.instabug.library.util.BitmapUtils;
import com.instabug.library.view.d_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for the chat message list.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * One player for the whole list, so play and stop from any row go through the same object.
     */
    private final AudioPlayer audioPlayer;
    /**
     * Raw list whose elements are cast to ChatMessage in getItem; setMessages swaps in a list
     * already stripped of untyped messages.
     */
    private List messages; // message list
    /**
     * ImageSetTask calls setSelection on this to jump to the last row.
     */
    ListView listView; // used for scrolling while the bitmap loading is happening asynchronously
    /**
     * Receives media taps and action selections from the rows.
     */
    private ChatListener listener;
    /**
     * Starts true and is cleared by ImageSetTask the first time a remote attachment image queued
     * with scrollOnLoad finishes loading, so the automatic jump to the bottom happens at most once
     * per adapter.
     */
    boolean initialScrollPending = true;
    /**
     * SRC_IN keeps each icon pixel's alpha but replaces its color with the primary color; it is
     * applied to the play buttons of own audio and video rows.
     */
    private ColorFilter tintFilter;
    /**
     * Package-visible so ImageLoadTask can pass it to BitmapUtils.H; it is also used to format
     * times and to build action buttons.
     */
    Context context;

    /**
     * Keeps the caller's list reference as it is. Messages with a null type are not filtered here,
     * so they reach getItemViewType, which returns -1 for them.
     */
    public MessageListAdapter(List messages, Context context, ListView listView, ChatListener listener, ChatActionListener chatActionListener) {
        this.messages = messages;
        this.listView = listView;
        this.context = context;
        this.listener = listener;

        audioPlayer = new AudioPlayer();

        // The primary color is read once here, so tinted play buttons keep the color from
        // construction time, while bubble backgrounds read it again on each bind.
        tintFilter = new PorterDuffColorFilter(CrashReporter.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns other than -1: own and peer pairs for
        // text (0, 1), image (2, 3), audio (4, 5) and video (6, 7).
        return 8;
    }

    /**
     * Maps kind and side to a layout slot. For example, an image sent by the user gives 2 and a
     * received one gives 3. A null or unlisted type gives -1, Adapter.IGNORE_ITEM_VIEW_TYPE, so
     * that row is not recycled and layoutForType falls back to the sent-text layout.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = getItem(position);

        if (chatMessage.getType() == null) {
            return -1;
        }

        switch (chatMessage.getType()) {
            case MESSAGE:
                // Text is the one pair whose test is negated: own gives 0 and peer gives 1, which
                // matches layoutForType.
                return !chatMessage.isOwn() ? 1 : 0;
            case IMAGE:
                return chatMessage.isOwn() ? 2 : 3;
            case AUDIO:
                return chatMessage.isOwn() ? 4 : 5;
            case VIDEO:
                return chatMessage.isOwn() ? 6 : 7;
            default:
                return -1;
        }
    }

    public ChatMessage getItem(int position) {
        // Casts the raw element, so an element that is not a ChatMessage throws here.
        return (ChatMessage) messages.get(position);
    }

    /**
     * Removes untyped messages from the passed list in place, so the caller's list changes too,
     * and then adopts that same list. The ListView shows the change only after the adapter is
     * notified.
     */
    public void setMessages(List newMessages) {
        Iterator iterator = newMessages.iterator();
        while (iterator.hasNext()) {
            ChatMessage chatMessage = (ChatMessage) iterator.next();
            if (chatMessage.getType() == null) {
                iterator.remove();
            }
        }
        messages = newMessages;
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the message, when the list
        // changes.
        return position;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no parent there is nothing to inflate against, so the given convertView is returned
        // unchanged, even when it is null.
        if (parent == null) {
            return convertView;
        }

        int type = getItemViewType(position);

        MessageViewHolder holder;

        if (convertView == null) {
            int layoutRes = layoutForType(type);
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // ListView only offers a recycled view of the same view type, so the tagged holder
            // matches this position's layout.
            holder = (MessageViewHolder) convertView.getTag();
        }

        // A binding failure leaves the row showing whatever the inflated or recycled view already
        // held, and the rest of the list still renders.
        try {
            bindMessage(holder, getItem(position));
        } catch (Exception e) {
            // ignore failures while binding a single item
        }
        return convertView;
    }

    /**
     * Inverse of getItemViewType. 0 and any unlisted value, including -1, map to the sent-text
     * layout.
     */
    private static int layoutForType(int type) {
        switch (type) {
            case 1:
                return R.layout.instabug_message_list_item; // received text
            case 2:
                return R.layout.instabug_message_list_item_img_me; // sent image
            case 3:
                return R.layout.instabug_message_list_item_img; // received image
            case 4:
                return R.layout.instabug_message_list_item_voice_me; // sent audio
            case 5:
                return R.layout.instabug_message_list_item_voice; // received audio
            case 6:
                return R.layout.instabug_message_list_item_video_me; // sent video
            case 7:
                return R.layout.instabug_message_list_item_video; // received video
            case 0:
            default:
                return R.layout.instabug_message_list_item_me; // sent text
        }
    }

    private void bindMessage(MessageViewHolder holder, ChatMessage chatMessage) {
        if (holder == null) {
            return;
        }

        // A null type skips every kind-specific binder, but the time text below is still styled.
        if (chatMessage.getType() != null) {
            switch (chatMessage.getType()) {
                case MESSAGE:
                    bindText(holder, chatMessage);
                    break;
                case IMAGE:
                    bindImage(holder, chatMessage);
                    break;
                case AUDIO:
                    bindAudio(holder, chatMessage);
                    break;
                case VIDEO:
                    bindVideo(holder, chatMessage);
                    break;
            }
        }

        ViewUtils.styleTimeText(holder.timeText, null);
    }

    /**
     * Tints the view's current background with the primary color. ownBubbleBackground and
     * peerBubbleBackground use the same color and differ only in which view's drawable they
     * receive.
     */
    private Drawable ownBubbleBackground(View view) {
        return DrawableUtils.tintDrawable(CrashReporter.getPrimaryColor(), view.getBackground());
    }

    private Drawable peerBubbleBackground(View view) {
        return DrawableUtils.tintDrawable(CrashReporter.getPrimaryColor(), view.getBackground());
    }

    /**
     * Own text tints the body text view itself. Peer text tints the surrounding bubble and
     * rebuilds its action buttons.
     */
    private void bindText(MessageViewHolder holder, ChatMessage chatMessage) {
        if (chatMessage.isOwn()) {
            if (holder.bodyText != null) {
                ViewUtils.setBackground(holder.bodyText, ownBubbleBackground(holder.bodyText));
            }
        } else {
            if (holder.bubbleContainer != null) {
                ViewUtils.setBackground(holder.bubbleContainer, peerBubbleBackground(holder.bubbleContainer));
            }

            // Clearing first matters on recycled rows; without it, buttons from the message this
            // row showed before would stay next to the new ones.
            if (holder.actionsContainer != null) {
                holder.actionsContainer.removeAllViews();
            }

            if (chatMessage.hasActions()) {
                addActionButtons(chatMessage, holder);
            }
        }

        if (holder.timeText != null) {
            holder.timeText.setText(TextFormatter.formatTime(context, chatMessage.getTimestamp()));
        }

        if (chatMessage.getBody() != null && holder.bodyText != null) {
            holder.bodyText.setText(chatMessage.getBody());
        }

        // Avatar loads pass scrollOnLoad false, so they never trigger the initial jump to the
        // bottom.
        if (holder.avatar != null && chatMessage.getAvatarUrl() != null) {
            loadImage(chatMessage.getAvatarUrl(), holder.avatar,false);
        }

        ViewUtils.styleBodyText(holder.bodyText, null);
    }

    /**
     * Adds one button per action in list order. Each button's id is its action's index, so every
     * row's ids start again at 0.
     */
    private void addActionButtons(ChatMessage chatMessage, MessageViewHolder holder) {
        ArrayList<MessageAction> actionList = chatMessage.getActions();
        // A null or empty action list adds nothing.
        if (actionList == null || actionList.size() <= 0) {
            return;
        }

        for (int i = 0; i < actionList.size(); i++) {
            MessageAction action = actionList.get(i);
            Button button = new Button(context);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Horizontal padding comes from d_2.a(context, 8.0F) on both sides; the vertical
            // padding is zero.
            button.setPadding(d_2.a(context, 8.0F), 0, d_2.a(context, 8.0F), 0);
            button.setText(action.getTitle());
            button.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            button.setBackgroundColor(CrashReporter.getPrimaryColor());
            button.setMaxEms(30);
            button.setMaxLines(1);
            button.setId(i);
            // Each lambda captures its own action, so a tap reports the id of the action on that
            // button.
            button.setOnClickListener(view -> {
                this.onActionClicked(action, view);
            });

            // Without a container the button is still created and styled but never shown.
            if (holder.actionsContainer != null) {
                holder.actionsContainer.addView(button);
            }
            ViewUtils.styleButton(button, null);
        }
    }

    /**
     * Forwards only the action id; the tapped view is not passed on.
     */
    private void onActionClicked(MessageAction action, View view) {
        listener.onActionSelected(action.getActionId());
    }

    /**
     * Image rows tint the attachment view itself rather than a container, then set the time, the
     * attachment and the avatar.
     */
    private void bindImage(MessageViewHolder holder, ChatMessage chatMessage) {
        if (chatMessage.isOwn() && holder.attachmentImage != null) {
            Drawable backgroundDrawable = ownBubbleBackground(holder.attachmentImage);
            ViewUtils.setBackground(holder.attachmentImage, backgroundDrawable);
        } else if (!chatMessage.isOwn() && holder.attachmentImage != null) {
            Drawable backgroundDrawable = peerBubbleBackground(holder.attachmentImage);
            ViewUtils.setBackground(holder.attachmentImage, backgroundDrawable);
        }

        if (holder.timeText != null) {
            holder.timeText.setText(TextFormatter.formatTime(context, chatMessage.getTimestamp()));
        }
        bindImageAttachment(chatMessage, holder);
        if (holder.avatar != null && chatMessage.getAvatarUrl() != null) {
            loadImage(chatMessage.getAvatarUrl(), holder.avatar, false);
        }
    }

    /**
     * Only own audio rows tint the play button; peer rows keep the icon color from the layout.
     */
    private void bindAudio(MessageViewHolder holder, ChatMessage chatMessage) {
        if (chatMessage.isOwn()) {
            if (holder.audioContainer != null) {
                ViewUtils.setBackground(holder.audioContainer, ownBubbleBackground(holder.audioContainer));
            }
            if (holder.playAudioButton != null) {
                holder.playAudioButton.setColorFilter(tintFilter);
            }
        } else {
            if (holder.audioContainer != null) {
                ViewUtils.setBackground(holder.audioContainer, peerBubbleBackground(holder.audioContainer));
            }
        }

        if (holder.timeText != null) {
            holder.timeText.setText(TextFormatter.formatTime(context, chatMessage.getTimestamp()));
        }

        bindAudioControls(chatMessage, holder);

        if (holder.avatar != null && chatMessage.getAvatarUrl() != null) {
            loadImage(chatMessage.getAvatarUrl(), holder.avatar, false);
        }
    }

    /**
     * Same pattern as bindAudio: the thumbnail is tinted as the bubble, and only own rows tint the
     * play button.
     */
    private void bindVideo(MessageViewHolder holder, ChatMessage chatMessage) {
        if (chatMessage.isOwn()) {
            if (holder.videoThumbnail != null) {
                ViewUtils.setBackground(holder.videoThumbnail, ownBubbleBackground(holder.videoThumbnail));
            }
            if (holder.playVideoButton != null) {
                holder.playVideoButton.setColorFilter(tintFilter);
            }
        } else {
            if (holder.videoThumbnail != null) {
                ViewUtils.setBackground(holder.videoThumbnail, peerBubbleBackground(holder.videoThumbnail));
            }
        }

        if (holder.timeText != null) {
            holder.timeText.setText(TextFormatter.formatTime(context, chatMessage.getTimestamp()));
        }

        bindVideoSource(chatMessage, holder);

        if (holder.avatar != null && chatMessage.getAvatarUrl() != null) {
            loadImage(chatMessage.getAvatarUrl(), holder.avatar, false);
        }
    }

    private void bindVideoSource(ChatMessage message, MessageViewHolder holder) {
        // Records which message this holder now shows before any async work starts, so download
        // callbacks for an earlier message can tell that the row was reused. A local file is shown
        // at once; otherwise the video is fetched.
        holder.boundMessage = message;
        if (message.getLocalPath() != null) {
            bindLocalImage(message, holder);
        } else {
            downloadVideo(message, holder);
        }
    }

    /**
     * Without a remote URL nothing happens, and the progress and play views stay as the layout or
     * the previous binding left them. The download runs off the main thread, and both outcomes
     * switch back to the main thread before touching views.
     */
    private void downloadVideo(ChatMessage message, MessageViewHolder holder) {
        if (message.getRemoteUrl() != null) {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // Read again on the worker thread; a null here ends the task without any view
                    // change.
                    String remoteUrl = message.getRemoteUrl();
                    if (remoteUrl == null) {
                        return;
                    }
                    // The entity is built from the context, the URL and the VIDEO type, then
                    // handed to AssetDownloader.download.
                    AssetEntity asset = AssetDownloader.createEntity(context, remoteUrl, AssetEntity.AssetType.VIDEO);
                    AssetDownloader.download(asset, new AssetDownloader.AssetDownloadCallback() {
                        @Override
                        public void onSuccess(final AssetEntity entity) {
                            Logger.logDebug("IBG-BR", "Asset Entity download succeeded: ");
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Identity check: if the row was rebound to another message
                                    // during the download, the result is dropped so it cannot
                                    // overwrite the newer content.
                                    if (holder.boundMessage != message) {
                                        return;
                                    }
                                    if (holder.videoProgress != null) {
                                        holder.videoProgress.setVisibility(View.GONE);
                                    }
                                    if (holder.playVideoButton != null) {
                                        holder.playVideoButton.setVisibility(View.VISIBLE);
                                    }

                                    ImageLoader.load(entity.getFile().getPath(), new BitmapCallback() {
                                        @Override
                                        public void onBitmapLoaded(final Bitmap bitmap) {
                                            // Repeats the identity check because the bitmap
                                            // arrives later still, after another possible rebind.
                                            if (bitmap != null && holder.videoThumbnail != null && holder.boundMessage == message) {
                                                holder.videoThumbnail.setImageBitmap(bitmap);
                                            }
                                        }
                                    });

                                    if (holder.videoContainer != null) {
                                        // The tap opens the downloaded file's local path, not the
                                        // remote URL.
                                        holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                listener.onMediaOpened(entity.getFile().getPath());
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger.logError("IBG-BR", "Asset Entity downloading got error: " + throwable.getMessage());
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.boundMessage != message) {
                                        return;
                                    }
                                    if (holder.videoProgress != null) {
                                        holder.videoProgress.setVisibility(View.GONE);
                                    }
                                    // Tapping the row starts the download again.
                                    if (holder.videoContainer != null) {
                                        holder.videoContainer.setOnClickListener(view -> {
                                            // The listener is removed first, so more taps before
                                            // the retry finishes start no second download. A new
                                            // retry listener is set only if this attempt fails
                                            // too.
                                            holder.videoContainer.setOnClickListener(null);
                                            if (holder.videoProgress != null) {
                                                holder.videoProgress.setVisibility(View.VISIBLE);
                                            }
                                            // Runs again with the same message and holder, so the
                                            // boundMessage checks still apply to the retry.
                                            downloadVideo(message, holder);
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles videos with a local path: it hides the spinner, shows the play button, opens the
     * local path on tap and loads a thumbnail from the same file.
     */
    private void bindLocalImage(final ChatMessage message, final MessageViewHolder holder) {
        if (holder.videoProgress != null) {
            holder.videoProgress.setVisibility(View.GONE);
        }
        if (holder.playVideoButton != null) {
            holder.playVideoButton.setVisibility(View.VISIBLE);
        }

        if (holder.videoContainer != null) {
            holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is read at tap time, so a message whose local path has since become
                    // null does nothing.
                    if (listener != null && message.getLocalPath() != null) {
                        listener.onMediaOpened(message.getLocalPath());
                    }
                }
            });
        }

        if (message.getLocalPath() != null) {
            ImageLoader.load(message.getLocalPath(), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    if (bitmap != null && holder.videoThumbnail != null) {
                        holder.videoThumbnail.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private void bindImageAttachment(final ChatMessage message, MessageViewHolder holder) {
        // Prefers the local file, which goes with the view to BitmapUtils.E. Only without one is
        // the remote URL loaded in the background with scrollOnLoad true, the only caller that can
        // trigger the initial jump to the last row.
        if (message.getLocalPath() != null && holder.attachmentImage != null) {
            BitmapUtils.E(message.getLocalPath(), holder.attachmentImage);
        } else if (message.getRemoteUrl() != null && holder.attachmentImage != null) {
            loadImage(message.getRemoteUrl(), holder.attachmentImage,true);
        }
        if (holder.attachmentImage != null) {
            // The handler reads the paths at tap time and uses the same local-first order.
            holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (message.getLocalPath() != null) {
                            listener.onMediaClicked(message.getLocalPath());
                        } else if (message.getRemoteUrl() != null) {
                            listener.onMediaClicked(message.getRemoteUrl());
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues the load off the main thread; ImageSetTask sets the view later, reached through
     * BitmapLoadCallback.
     */
    private void loadImage(final String path, final ImageView target, final boolean scrollOnLoad) {
        ThreadUtils.runOnBackground(new ImageLoadTask(MessageListAdapter.this, path, target, scrollOnLoad));
    }

    private void bindAudioControls(final ChatMessage message, final MessageViewHolder holder) {
        // Picks the remote URL before the local path, the reverse of the image and video binders;
        // if both are null, the URL given to the player is null.
        String finalAudioUrl;
        if (message.getRemoteUrl() != null) {
            finalAudioUrl = message.getRemoteUrl();
        } else {
            finalAudioUrl = message.getLocalPath();
        }

        // Resets loading state that a recycled row may carry: the spinner is hidden and the play
        // button shown.
        if (holder.audioProgress != null && holder.audioProgress.getVisibility() == View.VISIBLE) {
            holder.audioProgress.setVisibility(View.GONE);
        }
        if (holder.playAudioButton != null && holder.playAudioButton.getVisibility() == View.GONE) {
            holder.playAudioButton.setVisibility(View.VISIBLE);
        }

        if (holder.audioContainer != null) {
            // The lambda captures this row's message and URL, so a tap toggles the message bound
            // at this moment.
            holder.audioContainer.setOnClickListener(view -> {
                toggleAudio(message, finalAudioUrl, holder, view);
            });
        }

        // Attach callback for audio completion to reset state
        audioPlayer.setCallback(new AudioPlayer.CompletionCallback(finalAudioUrl) {
            @Override
            public void onCompleted() {
                // On completion the message goes back to NONE, so the next tap on its row plays
                // again rather than stopping.
                message.setPlaybackState(ChatMessage.PlaybackState.NONE);
                if (holder.playAudioButton != null) {
                    holder.playAudioButton.setImageResource(R.drawable.ibg_chat_ic_play);
                }
            }
        });
    }

    /**
     * Any state other than NONE counts as playing, so a tap stops it. For example, a message at
     * NONE goes to PLAYING with the pause icon, and the next tap calls stop on the shared player
     * and returns it to NONE with the play icon. The state lives on the message, so it follows the
     * message through view recycling.
     */
    private void toggleAudio(ChatMessage message, final String finalAudioUrl, MessageViewHolder holder, View view) {
        if (message.getPlaybackState() == ChatMessage.PlaybackState.NONE) {
            audioPlayer.play(finalAudioUrl);
            message.setPlaybackState(ChatMessage.PlaybackState.PLAYING);
            if (holder.playAudioButton != null) {
                holder.playAudioButton.setImageResource(R.drawable.ibg_chat_ic_pause);
            }
        } else {
            audioPlayer.stop();
            message.setPlaybackState(ChatMessage.PlaybackState.NONE);
            if (holder.playAudioButton != null) {
                holder.playAudioButton.setImageResource(R.drawable.ibg_chat_ic_play);
            }
        }
    }

    /**
     * onMediaClicked receives image attachment paths or URLs, onMediaOpened receives local video
     * file paths, and onActionSelected receives the id of a tapped action.
     */
    public interface ChatListener {
        void onMediaClicked(String mediaUrl);

        void onMediaOpened(String mediaUrl);

        void onActionSelected(String actionId);
    }

    /**
     * Holds the views of a single message row.
     */
    public static class MessageViewHolder {
        public CircularImageView avatar;
        public TextView timeText;
        public TextView bodyText;
        public ImageView attachmentImage;
        public ImageView playAudioButton;
        public FrameLayout audioContainer;
        public ProgressBar audioProgress;
        public ImageView videoThumbnail;
        public ImageView playVideoButton;
        public FrameLayout videoContainer;
        public ProgressBar videoProgress;
        public LinearLayout actionsContainer;
        public LinearLayout bubbleContainer;
        /**
         * The message most recently given to bindVideoSource. Async video callbacks compare it by
         * identity to detect a reused row; other kinds of message do not update it.
         */
        ChatMessage boundMessage;

        /**
         * Looks each view up once per inflated row. Ids missing from a layout come back null,
         * which is why every binder checks each field for null.
         */
        public MessageViewHolder(View view) {
            // Initialize ViewHolder
            avatar = (CircularImageView) view.findViewById(R.id.instabug_img_message_sender);
            timeText = (TextView) view.findViewById(R.id.instabug_txt_message_time);
            bodyText = (TextView) view.findViewById(R.id.instabug_txt_message_body);
            attachmentImage = (ImageView) view.findViewById(R.id.instabug_img_attachment);
            playAudioButton = (ImageView) view.findViewById(R.id.instabug_btn_play_audio);
            audioContainer = (FrameLayout) view.findViewById(R.id.instabug_audio_attachment);
            audioProgress = (ProgressBar) view.findViewById(R.id.instabug_audio_attachment_progress_bar);
            videoThumbnail = (ImageView) view.findViewById(R.id.instabug_img_video_attachment);
            playVideoButton = (ImageView) view.findViewById(R.id.instabug_btn_play_video);
            videoContainer = (FrameLayout) view.findViewById(R.id.instabug_video_attachment);
            videoProgress = (ProgressBar) view.findViewById(R.id.instabug_video_attachment_progress_bar);
            actionsContainer = (LinearLayout) view.findViewById(R.id.instabug_message_actions_container);
            bubbleContainer = (LinearLayout) view.findViewById(R.id.bubble_received_container);
        }
    }
}
