/*
 * Unlike ChatKit, whose MessageHolders lets the host register its own holder classes, layouts and
 * content types for each kind of row, this stub fixes eight row types and builds every holder for
 * them in code.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;

import java.text.DateFormat;
import java.util.Date;

import common.ImageLoader;
import common.MessageQuoteCabout;
import common.MessageViewHolder;
import media.MediaActionHandler;
import messaging.model.ImageMedia;
import messaging.model.LinkPreview;
import messaging.model.Message2;

/**
 * Stand-in for the view-holder factory of the ChatKit library (com.github.stfalcon:chatkit,
 * modified by the app; not served). It decides the row type of each list item and builds and
 * binds the rows in code: date headers, the typing line, and bubbles for received and sent
 * messages (text, media and link previews), left or right, in the colours of the list's style.
 */
public class MessageHolders {

    /** The labels of the delivery states, set by the list. */
    public static InputStyle labels;

    /** The app's theme colour (0: none): incoming link previews title in it. */
    private static int themeColor;

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static int getThemeColor() {
        return themeColor;
    }

    static final int VIEW_TYPE_DATE_HEADER = 130;
    static final int VIEW_TYPE_TYPING = 131;
    static final int VIEW_TYPE_INCOMING_TEXT = 132;
    static final int VIEW_TYPE_OUTGOING_TEXT = 133;
    static final int VIEW_TYPE_INCOMING_MEDIA = 134;
    static final int VIEW_TYPE_OUTGOING_MEDIA = 135;
    static final int VIEW_TYPE_INCOMING_LINK = 136;
    static final int VIEW_TYPE_OUTGOING_LINK = 137;

    /** The flag picks the holder set; this stand-in builds one set for both. */
    public MessageHolders(boolean dateHeaders) {
    }

    /** Rows that take the list style. */
    public interface MessageStyleable {
        void applyStyle(MessageListStyle style);
    }

    /**
     * Outgoing rows get constants of their own here, while ChatKit marks an outgoing row by
     * negating the type of the matching incoming row.
     */
    public int getItemViewType(Object item, String senderId) {
        if (item instanceof Date) {
            return VIEW_TYPE_DATE_HEADER;
        }
        if (item instanceof String[]) {
            return VIEW_TYPE_TYPING;
        }
        boolean outgoing = isOutgoing(item, senderId);
        if (item instanceof ImageMedia && ((ImageMedia) item).getMediaUrl() != null) {
            return outgoing ? VIEW_TYPE_OUTGOING_MEDIA : VIEW_TYPE_INCOMING_MEDIA;
        }
        if (item instanceof LinkPreview && ((LinkPreview) item).getPreviewUrl() != null) {
            return outgoing ? VIEW_TYPE_OUTGOING_LINK : VIEW_TYPE_INCOMING_LINK;
        }
        return outgoing ? VIEW_TYPE_OUTGOING_TEXT : VIEW_TYPE_INCOMING_TEXT;
    }

    private static boolean isOutgoing(Object item, String senderId) {
        if (!(item instanceof Message2)) {
            return false;
        }
        Message2 message = (Message2) item;
        return message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
    }

    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType, MessageListStyle style) {
        Context context = parent.getContext();
        MessageViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_DATE_HEADER:
                holder = new DateHeaderViewHolder(context);
                break;
            case VIEW_TYPE_TYPING:
                holder = new StringArrayViewHolder(context);
                break;
            case VIEW_TYPE_OUTGOING_TEXT:
                holder = new OutgoingTextBaseViewHolder(context);
                break;
            case VIEW_TYPE_INCOMING_MEDIA:
                holder = new MediaViewHolder(context, false);
                break;
            case VIEW_TYPE_OUTGOING_MEDIA:
                holder = new MediaViewHolder(context, true);
                break;
            case VIEW_TYPE_INCOMING_LINK:
                holder = new IncomingLinkPreviewBaseViewHolder(context);
                break;
            case VIEW_TYPE_OUTGOING_LINK:
                holder = new OutgoingLinkPreviewBaseViewHolder(context);
                break;
            default:
                holder = new IncomingTextBaseViewHolder(context);
                break;
        }
        if (style != null && holder instanceof MessageStyleable) {
            ((MessageStyleable) holder).applyStyle(style);
        }
        return holder;
    }

    /**
     * Binds item to the row: its content, selection and visibility, its click listeners and, for
     * a message with link tiles, the tiles view built by tilesLoader.
     */
    public void bindHolder(MessageViewHolder holder, int position, Object item, boolean isSelected,
                           boolean isHidden, MediaActionHandler imageLoader, MessageQuoteCabout tilesLoader,
                           ImageLoader statusClickListener, View.OnClickListener itemClickListener,
                           View.OnLongClickListener itemLongClickListener,
                           View.OnClickListener messageClickListener,
                           View.OnLongClickListener messageLongClickListener,
                           MessagesListAdapter.QuoteClickListener quoteClickListener, Object payload,
                           SparseArray viewStates) {
        holder.imageLoader = imageLoader;
        holder.itemView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                isHidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.itemView.setActivated(isSelected);
        holder.itemView.setBackgroundColor(isSelected ? Color.argb(0x33, 0x1E, 0x88, 0xE5) : Color.TRANSPARENT);
        holder.onBind(item);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setOnLongClickListener(itemLongClickListener);
        if (holder instanceof BubbleViewHolder) {
            BubbleViewHolder bubble = (BubbleViewHolder) holder;
            bubble.container.setOnClickListener(itemClickListener);
            bubble.container.setOnLongClickListener(itemLongClickListener);
            bubble.image.setOnClickListener(itemClickListener);
            bubble.time.setOnClickListener(messageClickListener);
            bubble.time.setOnLongClickListener(messageLongClickListener);
            Message2 message = (Message2) item;
            bubble.status.setOnClickListener(statusClickListener == null ? null
                    : v -> statusClickListener.onStatusClick(message));
            if (imageLoader != null && item instanceof ImageMedia && ((ImageMedia) item).getMediaUrl() != null) {
                imageLoader.loadMedia(bubble.image, (ImageMedia) item, MediaActionHandler.ImageLoadType.ALL);
            }
            bindTiles(bubble, message, isSelected, tilesLoader);
        }
    }

    private static void bindTiles(BubbleViewHolder bubble, Message2 message, boolean isSelected,
                                  MessageQuoteCabout tilesLoader) {
        if (tilesLoader == null || !message.isTileUrl()) {
            bubble.tiles.removeAllViews();
            bubble.tiles.setVisibility(View.GONE);
            return;
        }
        bubble.tiles.setVisibility(View.VISIBLE);
        if (bubble.tiles.getChildCount() > 0) {
            View tilesView = bubble.tiles.getChildAt(0);
            tilesLoader.bindTilesView(tilesView, message, true);
            tilesLoader.setTilesSelected(tilesView, isSelected);
        } else {
            View tilesView = tilesLoader.createTilesView(bubble.tiles, message, true);
            if (tilesView != null && tilesView.getParent() == null) {
                bubble.tiles.addView(tilesView);
            }
        }
    }

    public void releaseHolder(MessageViewHolder holder) {
        if (holder instanceof BubbleViewHolder) {
            BubbleViewHolder bubble = (BubbleViewHolder) holder;
            bubble.image.setImageDrawable(null);
            bubble.tiles.removeAllViews();
        }
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    static boolean isDark(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
    }

    /** A day header between the messages of two days. */
    public static class DateHeaderViewHolder extends MessageViewHolder implements MessageStyleable {
        final TextView text;

        DateHeaderViewHolder(Context context) {
            super(new TextView(context));
            text = (TextView) itemView;
            text.setGravity(Gravity.CENTER);
            int pad = dp(context, 8);
            text.setPadding(pad, pad, pad, pad);
        }

        @Override
        public void onBind(Object data) {
            text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) data));
        }

        @Override
        public void applyStyle(MessageListStyle style) {
            text.setTextColor(style.k());
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.l());
            text.setTypeface(text.getTypeface(), style.m());
            text.setBackgroundColor(style.getDateHeaderColor());
        }
    }

    /** The typing line: who is typing (the first of its three strings). */
    public static class StringArrayViewHolder extends MessageViewHolder {
        final TextView text;

        StringArrayViewHolder(Context context) {
            super(new TextView(context));
            text = (TextView) itemView;
            int pad = dp(context, 8);
            text.setPadding(pad * 2, pad, pad, pad);
            text.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            text.setTextColor(Color.GRAY);
        }

        @Override
        public void onBind(Object data) {
            String[] parts = (String[]) data;
            String who = parts.length > 0 && parts[0] != null ? parts[0] : "";
            text.setText(who.isEmpty() ? "\u2026" : who + " \u2026");
        }

        public void setTextClickListener(View.OnClickListener listener) {
            text.setOnClickListener(listener);
        }
    }

    /** A message bubble: text, optional picture and tiles, time and delivery state. */
    public abstract static class BubbleViewHolder extends MessageViewHolder implements MessageStyleable {
        final boolean outgoing;
        final LinearLayout bubble;
        final RelativeLayout container;
        final TextView text;
        final ImageView image;
        final LinearLayout tiles;
        final TextView time;
        final TextView status;
        private MessageListStyle style;

        BubbleViewHolder(Context context, boolean outgoing) {
            super(new LinearLayout(context));
            this.outgoing = outgoing;
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(outgoing ? Gravity.END : Gravity.START);
            int pad = dp(context, 8);
            row.setPadding(pad, dp(context, 2), pad, dp(context, 2));

            bubble = new LinearLayout(context);
            bubble.setId(R.id.bubble);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad + dp(context, 4), pad, pad + dp(context, 4), pad);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(dp(context, 240));
            image.setMaxWidth(dp(context, 240));
            image.setVisibility(View.GONE);
            // 72 dp: the row's picture size that ChatImageLoader widens for a loaded picture
            bubble.addView(image, new LinearLayout.LayoutParams(dp(context, 72), ViewGroup.LayoutParams.WRAP_CONTENT));

            container = new RelativeLayout(context);
            text = new TextView(context);
            container.addView(text);
            bubble.addView(container);

            tiles = new LinearLayout(context);
            tiles.setVisibility(View.GONE);
            bubble.addView(tiles);

            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            time.setTextColor(Color.GRAY);
            row.addView(time);

            status = new TextView(context);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            status.setTextColor(Color.GRAY);
            status.setVisibility(View.GONE);
            row.addView(status);
        }

        @Override
        public void onBind(Object data) {
            Message2 message = (Message2) data;
            CharSequence body = message.getSpannableString(itemView.getContext());
            if (body == null) {
                body = message.getText();
            }
            text.setText(body);
            container.setVisibility(body == null || body.length() == 0 ? View.GONE : View.VISIBLE);
            image.setVisibility(data instanceof ImageMedia && ((ImageMedia) data).getMediaUrl() != null
                    ? View.VISIBLE : View.GONE);
            Date date = message.getStatus() == Message2.MessageStatus.SCHEDULED && message.getScheduledAt() != null
                    ? message.getScheduledAt() : message.getCreatedAt();
            time.setText(date == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
            String label = outgoing && labels != null ? labels.getStatusLabel(message.getStatus()) : null;
            status.setText(label);
            status.setVisibility(label == null ? View.GONE : View.VISIBLE);
            status.setTextColor(message.getStatus() == Message2.MessageStatus.FAILED ? Color.RED : Color.GRAY);
            colour(message);
        }

        @Override
        public void applyStyle(MessageListStyle style) {
            this.style = style;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getMessageFontSize());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bubble.getLayoutParams();
            params.topMargin = style.getMessageSpacing();
            bubble.setLayoutParams(params);
        }

        private void colour(Message2 message) {
            int color;
            int radius;
            if (style == null) {
                color = outgoing ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xE9, 0xE9, 0xEB);
                radius = dp(itemView.getContext(), 18);
            } else if (outgoing) {
                color = message.isMms() ? style.getSecondaryColor() : style.getPrimaryColor();
                radius = style.getBubbleRadiusRight();
            } else {
                color = style.getIncomingBubbleColor();
                radius = style.getBubbleRadiusLeft();
            }
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(radius);
            bubble.setBackground(background);
            text.setTextColor(isDark(color) ? Color.WHITE : Color.BLACK);
            text.setLinkTextColor(isDark(color) ? Color.WHITE : Color.BLUE);
        }
    }

    public static class IncomingTextBaseViewHolder extends BubbleViewHolder {
        public final RelativeLayout textContainer;

        IncomingTextBaseViewHolder(Context context) {
            super(context, false);
            textContainer = container;
        }
    }

    public static class OutgoingTextBaseViewHolder extends BubbleViewHolder {
        public final RelativeLayout textContainer;

        OutgoingTextBaseViewHolder(Context context) {
            super(context, true);
            textContainer = container;
        }
    }

    static class MediaViewHolder extends BubbleViewHolder {
        MediaViewHolder(Context context, boolean outgoing) {
            super(context, outgoing);
        }
    }

    /** A bubble whose text is followed by the title and site of the linked page. */
    abstract static class LinkPreviewViewHolder extends BubbleViewHolder {
        public final RelativeLayout previewContainer;
        final TextView preview;

        LinkPreviewViewHolder(Context context, boolean outgoing) {
            super(context, outgoing);
            previewContainer = new RelativeLayout(context);
            preview = new TextView(context);
            preview.setTypeface(Typeface.DEFAULT_BOLD);
            previewContainer.addView(preview);
            bubble.addView(previewContainer);
        }

        @Override
        public void onBind(Object data) {
            super.onBind(data);
            LinkPreview link = (LinkPreview) data;
            if (link.getPreviewTitle() == null) {
                LinkPreviewLoader.load(data, () -> {
                    if (getBindingAdapterPosition() != RecyclerView.NO_POSITION && getBindingAdapter() != null) {
                        getBindingAdapter().notifyItemChanged(getBindingAdapterPosition());
                    }
                });
            }
            String title = link.getPreviewTitle() != null ? link.getPreviewTitle() : link.getPreviewUrl();
            String domain = link.getPreviewDomain();
            preview.setText(domain == null ? title : title + "\n" + domain);
            preview.setTextColor(!outgoing && themeColor != 0 ? themeColor : text.getCurrentTextColor());

        }
    }

    public static class IncomingLinkPreviewBaseViewHolder extends LinkPreviewViewHolder {
        IncomingLinkPreviewBaseViewHolder(Context context) {
            super(context, false);
        }
    }

    public static class OutgoingLinkPreviewBaseViewHolder extends LinkPreviewViewHolder {
        OutgoingLinkPreviewBaseViewHolder(Context context) {
            super(context, true);
        }
    }
}
