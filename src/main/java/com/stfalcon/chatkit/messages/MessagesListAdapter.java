/*
 * Backs a RecyclerView chat list with one list of wrappers. The list mixes messages, Date rows
 * that act as day headers, and String[] rows used as a pending or typing row. New messages are
 * inserted at the front by addMessage, and older pages are appended at the end by addMessages.
 * Each day's Date row sits just after that day's messages, and orphaned Date rows are pruned after
 * removals. Binding and view creation are delegated to MessageHolders with click listeners built
 * per wrapper. Selection is kept as flags on the wrappers plus a running count that is reported to
 * the SelectionListener, while selectionActive is a static flag shared by every adapter instance.
 */
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.swipe.MediaPagerAdapter;
import app.time.ContentUriTime;
import app.time.DateFormatter;
import app.utils.ColorUtils;

import com.prirara.chat.sms.R;

import common.ImageLoader;
import media.MediaActionHandler;
import common.MessageQuoteCabout;
import common.MessageViewHolder;

import messaging.model.ImageMedia;
import messaging.model.LinkPreview;
import messaging.model.MagicCard;
import messaging.model.MediaMessage;
import messaging.model.Message2;
import messaging.model.MessageContent;

public class MessagesListAdapter extends RecyclerView.Adapter
        implements MessagesScrollListener.MessageSelectionCallback {
    /**
     * Static, so entering or leaving selection mode in one adapter instance is seen by all
     * instances; click and long-click listeners read it to decide between toggling selection and
     * opening content.
     */
    protected static boolean selectionActive;
    /**
     * Index 0 is the newest entry, because addMessage inserts at the front (or just after a typing
     * row) and addMessages appends history at the end. Each wrapper's item is a Message2, a Date
     * day header or a String[] row.
     */
    protected List<MessageWrapper> items;
    /**
     * Together with headerOffsetEnabled, read only by getAdjustedPosition to shift positions past
     * header and placeholder rows.
     */
    private int headerCount = 0;
    private boolean headerOffsetEnabled = false;
    private String senderId;
    private MessageQuoteCabout outcomingStyle;
    private ImageLoader dateHeaderStyle;
    private MediaActionHandler incomingStyle;
    private MessageHolders holders;
    private boolean dateHeadersEnabled;
    /**
     * Incremented once per matching wrapper in toggleSelection, so one logical message split over
     * several wrappers adds more than one; selectAll overwrites it with items.size().
     */
    private int selectedCount;
    private MessageClickListener messageClickListener;
    private MessageSelectionListener messageSelectionListener;

    private ExtraLinearLayoutManager.e_2 scrollListener;
    /**
     * Holds the value of generateMarkerId() at the moment a String[] row was inserted;
     * isLastMessageMarked compares against it, and removeTypingIndicator resets it to "".
     */
    private String pendingMarkerId;
    private LoadListener loadListener;
    private MessageListStyle holderStyle;
    /**
     * Set when the wrapper with id "typing_indicator.gif" is at the front; while true, new rows
     * are inserted at index 1 so the typing item stays at index 0.
     */
    private boolean hasTypingIndicator;
    private MessageLongClickListener messageLongClickListener;
    private View.OnClickListener headerClickListener;
    private SelectionListener selectionListener;
    private RecyclerView.LayoutManager layoutManager;
    private View.OnClickListener fallbackClickListener;
    private QuoteClickListener quoteClickListener;
    /**
     * Passed on every bind to MessageHolders.bindHolder, so per-view state can outlive recycled
     * holders for the adapter's lifetime.
     */
    private SparseArray viewStates = new SparseArray();
    private boolean pendingMarkerSet;

    /**
     * Builds MessageHolders from the same flag that is then stored as dateHeadersEnabled, so the
     * holder set and the reported header setting always agree for this constructor.
     */
    public MessagesListAdapter(String senderId, MediaActionHandler holder,
                               MessageQuoteCabout styleImpl, ImageLoader imageLoader, boolean useEasyHolder) {
        this(senderId, new MessageHolders(useEasyHolder), holder, styleImpl, imageLoader);
        this.dateHeadersEnabled = useEasyHolder;
    }

    public MessagesListAdapter(String senderId, MessageHolders holders,
                               MediaActionHandler holder, MessageQuoteCabout styleImpl,
                               ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.incomingStyle = holder;
        this.outcomingStyle = styleImpl;
        this.dateHeaderStyle = imageLoader;
        this.items = new ArrayList<>();
    }

    /**
     * The returned listener forwards only Message2 items; clicks on Date or String[] rows, or with
     * no listener set, do nothing.
     */
    private View.OnClickListener createMessageClickListener(final MessageWrapper wrapper) {
        return v -> {
            if (wrapper.item instanceof Message2 && messageClickListener != null) {
                messageClickListener.onMessageClick((Message2) wrapper.item);
            }
        };
    }

    /**
     * Always returns true, so the long press is consumed even when no listener is set or the item
     * is not a Message2.
     */
    private View.OnLongClickListener createMessageLongClickListener(final MessageWrapper wrapper) {
        return v -> {
            if (wrapper.item instanceof Message2 && messageLongClickListener != null) {
                messageLongClickListener.onMessageLongClick((Message2) wrapper.item);
            }
            return true;
        };
    }

    /**
     * Scans from index 0 and returns the first Message2, i.e. the newest message, skipping leading
     * Date and String[] rows; returns null when the list is empty or holds no message.
     */
    private Message2 getLastMessage() {
        if (items != null && !items.isEmpty()) {
            int number = 1;
            // Example: for [String[], Date, Message2] number grows from 1 to 3, at which point
            // index 2 is a Message2 and is returned; the size check stops the scan on the last
            // index.
            while (!(items.get(number - 1).item instanceof Message2) && items.size() > number) {
                number++;
            }
            if (items.get(number - 1).item instanceof Message2) {
                return (Message2) items.get(number - 1).item;
            }
        }
        return null;
    }

    /**
     * Identifies the newest message as "messageId_createdAt"; with no message at all it falls back
     * to the current time in milliseconds, which will not equal a later call.
     */
    private String generateMarkerId() {
        Message2 lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getMessageId() + "_" + lastMessage.getCreatedAt()
                : System.currentTimeMillis() + "";
    }

    /**
     * Builds the content click handler for one bound row. Selection mode takes priority, then taps
     * outside a text bubble go to the fallback listener, otherwise the content is opened and the
     * selection and click hooks are called.
     */
    private View.OnClickListener createItemClickListener(final MessageWrapper wrapper, final MessageViewHolder viewHolder) {
        return v -> {
            // The typing-indicator wrapper ignores clicks entirely.
            if (wrapper.isTyping) return;
            boolean hasContainerListener = false;
            RelativeLayout layout = null;
            // Only text holders set hasContainerListener, so the outside-the-bubble check applies
            // to them; link-preview holders just record their container for the check further
            // down.
            try {
                if (viewHolder instanceof MessageHolders.IncomingTextBaseViewHolder) {
                    layout = ((MessageHolders.IncomingTextBaseViewHolder) viewHolder).textContainer;
                    hasContainerListener = true;
                } else if (viewHolder instanceof MessageHolders.OutgoingTextBaseViewHolder) {
                    layout = ((MessageHolders.OutgoingTextBaseViewHolder) viewHolder).textContainer;
                    hasContainerListener = true;
                } else if (viewHolder instanceof MessageHolders.IncomingLinkPreviewBaseViewHolder) {
                    layout = ((MessageHolders.IncomingLinkPreviewBaseViewHolder) viewHolder).previewContainer;
                } else if (viewHolder instanceof MessageHolders.OutgoingLinkPreviewBaseViewHolder) {
                    layout = ((MessageHolders.OutgoingLinkPreviewBaseViewHolder) viewHolder).previewContainer;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // With a SelectionListener installed and selection active, a tap flips this message
            // instead of opening it, reporting the change non-silently.
            if (selectionListener != null && selectionActive) {
                toggleSelection(wrapper, false);
            } else if (hasContainerListener && !v.equals(layout)) {
                if (fallbackClickListener != null) {
                    fallbackClickListener.onClick(v);
                }
            } else {
                // Media opens only for image or video MIME types and not for FAILED messages;
                // other ImageMedia items still reach the selection hooks below but open nothing.
                if (wrapper.item instanceof ImageMedia) {
                    ImageMedia model = (ImageMedia) wrapper.item;
                    String mimeType = model.getMimeType();
                    if (mimeType != null &&
                            (mimeType.contains("image")
                                    || mimeType.contains("video"))
                            && model.getStatus() != Message2.MessageStatus.FAILED) {
                        // The pager receives every media attachment of the adapter; selecting a
                        // page from inside it enters selection mode and toggles that wrapper
                        // silently, so the listener is told with silent=true.
                        viewHolder.openMedia(wrapper.item, getMediaAttachments(), new MediaPagerAdapter.AdapterListener() {
                            public void onWrapperSelected(MessagesListAdapter.MessageWrapper selected) {
                                selectionActive = true;
                                toggleSelection(selected, true);
                            }

                            @Override
                            public void onItemSelected(Object selection) {
                                onWrapperSelected((MessageWrapper) selection);
                            }
                        });
                    }
                } else if (wrapper.item instanceof LinkPreview) {
                    // A link preview reacts to its content only when the preview container itself
                    // was tapped.
                    if (v.equals(layout)) viewHolder.onContentClicked(wrapper.item);
                } else {
                    viewHolder.onContentClicked(wrapper.item);
                }
                // Reached for every item type in this branch, including ImageMedia whose media was
                // not opened.
                notifyMessageSelected((Message2) wrapper.item);
                onMessageViewClicked(v, (Message2) wrapper.item);
            }
        };
    }

    /**
     * Without a SelectionListener, a long press only triggers the hook methods. With one, it
     * switches selection mode on and simulates a click, so the click listener's selection branch
     * performs the actual toggle.
     */
    private View.OnLongClickListener createItemLongClickListener(final MessageWrapper wrapper) {
        return v -> {
            if (selectionListener == null) {
                onMessageLongClicked((Message2) wrapper.item);
                onMessageViewLongClicked(v, (Message2) wrapper.item);
                return true;
            } else {
                selectionActive = true;
                // A dedicated selection_toggle view, when the layout has one, receives the
                // simulated click instead of the row itself.
                View sel = v.findViewById(R.id.selection_toggle);

                if (sel != null) {
                    sel.performClick();
                } else {
                    v.performClick();
                }
                return true;
            }
        };
    }

    /**
     * The silent flag is passed straight through to SelectionListener.onSelectionChanged.
     */
    private void incrementSelection(boolean silent) {
        selectedCount++;
        notifySelectionCountChanged(silent);
    }

    /**
     * Walks forward from position past String[] rows and compares the date with the first Message2
     * found; a Date row or running off the end returns false, so addMessage then inserts a new day
     * header.
     */
    private boolean isSameDayAt(int position, Date date) {
        if (items.size() <= position) return false;
        if (items.get(position).item instanceof String[]) return isSameDayAt(position + 1, date);
        else if (items.get(position).item instanceof Message2)
            return DateFormatter.isSameDayOf(date, ((Message2) items.get(position).item).getCreatedAt());
        else return false;
    }

    /**
     * Orders by the position recorded at the wrapper's last bind, highest first; wrappers never
     * bound keep position 0 and end up last.
     */
    private static int compareByTime(MessageWrapper first, MessageWrapper second) {
        return second.position - first.position;
    }

    private void notifyMessageSelected(Message2 message2) {
        if (messageSelectionListener != null) {
            messageSelectionListener.onMessageSelected(message2);
        }
    }

    /**
     * Invoked when the user performed a click interaction on the message view.
     *
     * @param view    The {@link View} that has been clicked.
     * @param message The message object representing the clicked message view.
     */
    private void onMessageViewClicked(View view, Message2 message) {
    }

    /**
     * Invoked when the user performed a long click interaction on the message view.
     *
     * @param view    The {@link View} that has been long clicked.
     * @param message The message object representing the long clicked message view.
     */
    private void onMessageViewLongClicked(View view, Message2 message) {
    }

    /**
     * Invoked when the user long clicks on the message.
     *
     * @param message The message object representing the long clicked message view.
     */
    private void onMessageLongClicked(Message2 message) {
    }

    private void notifySelectionCountChanged(boolean silent) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedCount, silent);
        }
    }

    /**
     * A Date row belongs to the messages before it, so a Date at index 0 or directly after another
     * Date has no messages of its own. Example: [Msg, Date, Date] marks index 2 for removal.
     */
    private void removeOrphanDateHeaders() {
        List<Integer> pendingRemove = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            boolean isOrphan;
            if (items.get(i).item instanceof Date) {
                if (i == 0) isOrphan = true;
                else isOrphan = items.get(i - 1).item instanceof Date;

                if (isOrphan) {
                    pendingRemove.add(i);
                }
            }
        }
        // Removing from the highest index down keeps the remaining collected indices valid and the
        // removal notifications accurate.
        Collections.reverse(pendingRemove);
        for (int i : pendingRemove) {
            items.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * Flips the wrapper's flag and copies the new value to every Message2 wrapper with the same
     * messageId and isMms, so parts of one SMS or MMS are selected together; each match changes
     * the count by one.
     */
    private void toggleSelection(MessageWrapper wrapper, boolean silent) {
        // Assignment inside the condition: the flag is inverted first, and the branch is chosen by
        // its new value.
        if (wrapper.isSelected = !wrapper.isSelected) {
            int muDID = ((Message2) wrapper.item).getMessageId();
            boolean fromMms = ((Message2) wrapper.item).isMms();
            for (MessageWrapper temp : items) {
                if (temp.item instanceof Message2 && muDID == ((Message2) temp.item).getMessageId()
                                                       && fromMms == ((Message2) temp.item).isMms()) {
                    temp.isSelected = wrapper.isSelected;
                    incrementSelection(silent);
                    // Selecting refreshes the whole list once per matching wrapper, while
                    // deselecting below refreshes only the row found by each wrapper's string id.
                    notifyDataSetChanged();
                }
            }

        } else {
            int muDID = ((Message2) wrapper.item).getMessageId();
            boolean fromMms = ((Message2) wrapper.item).isMms();
            for (MessageWrapper temp : items) {
                if (temp.item instanceof Message2 && muDID == ((Message2) temp.item).getMessageId()
                                                       && fromMms == ((Message2) temp.item).isMms()) {
                    temp.isSelected = wrapper.isSelected;
                    decrementSelection();
                    notifyItemChanged(findPositionById(((Message2) temp.item).getId()));
                }
            }
        }
    }

    /**
     * Called when a String[] row is inserted; records which message was newest at that moment so
     * isLastMessageMarked can tell whether a newer one arrived since.
     */
    private void setPendingMarker() {
        pendingMarkerId = generateMarkerId();
        pendingMarkerSet = true;
    }

    private void copyToClipboard(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is used both as the clip label and as its content.
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Selection mode ends automatically when the count drops to 0; listeners are never notified
     * silently on deselection.
     */
    private void decrementSelection() {
        selectedCount--;
        selectionActive = selectedCount > 0;
        notifySelectionCountChanged(false);
    }

    /**
     * Appends messages in the given order and adds a Date row after the last message of each day
     * and after the final message. Example: [A Mon, B Mon, C Sun] becomes A, B, Date(Mon), C,
     * Date(Sun).
     */
    private void addMessagesWithDateHeaders(List<Message2> obj) {
        for (int i = 0; i < obj.size(); i++) {
            Message2 current = obj.get(i);
            MessageWrapper wrapper = new MessageWrapper(current);
            items.add(wrapper);
            // Only the next message in the batch is compared; the last message always gets a
            // header, which addMessages may later drop when the following batch starts on the same
            // day.
            if (obj.size() > i + 1) {
                Message2 next = obj.get(i + 1);
                if (!DateFormatter.isSameDayOf(current.getCreatedAt(), next.getCreatedAt())) {
                    items.add(new MessageWrapper(current.getCreatedAt()));
                }
            } else items.add(new MessageWrapper(current.getCreatedAt()));
        }
    }

    /**
     * Returns the image, video and audio attachments of the adapter's messages, in reverse order.
     *
     * @return The ArrayList of media attachments
     */
    public ArrayList getMediaAttachments() {
        ArrayList<MagicCard> finalAttachments = new ArrayList<>();
        for (final MessageWrapper wrapper : items) {
            if (wrapper.item instanceof MediaMessage) {
                final MediaMessage message = (MediaMessage) wrapper.item;
                final String _mimeType = message.getMimeType();
                if (_mimeType != null &&
                        (_mimeType.contains("image")
                                || _mimeType.contains("video")
                                || _mimeType.contains("audio"))) {
                    // Each card wraps the original wrapper so the pager can report a selection
                    // back to toggleSelection.
                    finalAttachments.add(new MagicCard() {
                        @Override
                        public MessageWrapper getItem() {
                            return wrapper;
                        }

                        private long sizeBytes=0;

                        @Override
                        public Long getSizeBytes() {
                            // The parsed value is cached, but a result of 0 is indistinguishable
                            // from not yet computed, so it is parsed again on each call.
                            if (sizeBytes==0){
                                sizeBytes = ContentUriTime.parseTimeFromUri(getLabel());
                            }
                            return sizeBytes;
                        }

                        @Override
                        public String getLabel() {
                            // Reads the "ts" parameter from the media URL; getSizeBytes parses
                            // this label.
                            return ColorUtils.getParameter(message.getMediaUrl(), "ts");
                        }

                        @Override
                        public String getContentId() {
                            return message.getMediaId();
                        }

                        @Override
                        public String getMimeType() {
                            return _mimeType;
                        }

                    });
                }
            }
        }
        // Reversing turns the list's newest-first order into oldest-first order for the pager.
        Collections.reverse(finalAttachments);
        return finalAttachments;
    }

    /**
     * Removes the first existing String[] row, then inserts a new one only when exactly three
     * strings are passed; calling it with no or other-length arguments just clears the row without
     * touching the pending marker.
     */
    public void setTypingIndicator(String... args) {
        int from = -1;
        for (MessageWrapper wrapper : items) {
            if (wrapper.item instanceof String[]) {
                from = items.indexOf(wrapper);
                break;
            }
        }
        if (from > -1) {
            items.remove(from);
            notifyItemRemoved(from);
        }

        if (args != null && args.length == 3) {
            setPendingMarker();
            // Inserting at 1 while a typing item is present keeps that item at index 0.
            int index = hasTypingIndicator ? 1 : 0;
            items.add(index, new MessageWrapper(args));
            notifyItemRangeInserted(index, 1);
        }
    }

    /**
     * Refreshes all data in the adapter.
     */
    public void refreshAll() {
        // Makes bindItem reapply holderStyle to styleable holders during the full rebind that
        // follows.
        forceRebind = true;
        notifyDataSetChanged();
    }

    /**
     * Clears selected items.
     */
    public void clearSelection() {
        // Clears every selected flag and resets the count to 0 in one pass; the count is reset
        // even when nothing was selected, and listeners are notified non-silently.
        boolean rerun = false;
        for (int i = 0; i < items.size(); i++) {
            MessageWrapper tmp = items.get(i);
            if (tmp.isSelected) {
                tmp.isSelected = false;
                notifyItemChanged(i);
                // If the list changed under the loop during notification, the pass stops and the
                // whole method runs again from the start after the reset.
                if (tmp != items.get(i)) {
                    rerun = true;
                    break;
                }
            }
        }

        selectionActive = false;
        selectedCount = 0;
        notifySelectionCountChanged(false);
        if (rerun) clearSelection();
    }

    public ExtraLinearLayoutManager.e_2 getScrollListener() {
        return scrollListener;
    }

    public void refreshTypingIndicator() {
        // Only the first five rows are checked, since a String[] row is inserted at index 0 or 1;
        // the first match is rebound with style reapplied.
        for (int i = 0; i < 5; i++) {
            if (i < items.size() && items.get(i).item instanceof String[]) {
                forceRebind = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends on the item's class and on whether its sender matches senderId, so
        // incoming and outgoing messages get different holders.
        return holders.getItemViewType(items.get(position).item, senderId);
    }

    /**
     * Matches the numeric messageId, skipping messages with a null string id; returns the first
     * match or -1.
     */
    protected int findPositionByMessageId(int muDID) {
        int POSITION = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item instanceof Message2) {
                Message2 message = (Message2) items.get(i).item;
                if (message != null && message.getId() != null && message.getMessageId() == muDID) {
                    POSITION = i;
                    break;
                }
            }
        }

        return POSITION;
    }

    /**
     * Matches the string id and returns the first index, or -1; Date and String[] rows are never
     * matched.
     */
    protected int findPositionById(String muDID) {
        int POSITION = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item instanceof Message2) {
                Message2 message = (Message2) items.get(i).item;
                if (message.getId() != null && message.getId().equals(muDID)) {
                    POSITION = i;
                    break;
                }
            }
        }

        return POSITION;
    }

    /**
     * Unlike the find methods it counts every Message2 sharing the string id rather than stopping
     * at the first.
     */
    public int countMessagesById(String muDID) {
        int POSITION = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item instanceof Message2) {
                Message2 message = (Message2) items.get(i).item;
                if (muDID.equals(message.getId())) POSITION++;
            }
        }

        return POSITION;
    }

    /**
     * Collects every message sharing the numeric messageId of the given one, in list order, e.g.
     * all parts of one split message.
     */
    public ArrayList getMessagesByMessageId(Message2 message) {
        ArrayList arrayList = new ArrayList<>();
        for (MessageWrapper wrapper : items) {
            if (wrapper.item instanceof Message2) {
                if (message.getMessageId() == ((Message2) wrapper.item).getMessageId()) {
                    arrayList.add(wrapper.item);
                }
            }
        }
        return arrayList;
    }

    /**
     * Yields 0, 1 or 2, counting a typing item and a pending marker.
     */
    public int getPlaceholderCount() {
        return (hasTypingIndicator ? 1 : 0) + (hasPendingMarker() ? 1 : 0);
    }

    public int getPositionById(String id) {
        return getAdjustedPosition(findPositionById(id));
    }

    public int getPositionByMessageId(int id) {
        return getAdjustedPosition(findPositionByMessageId(id));
    }

    /**
     * Only MediaMessage selections produce entries: those with a media URL yield URL, media id and
     * MIME type, those without a URL yield their formatted text as "text/plain"; other selected
     * messages are skipped.
     */
    public ArrayList getSelectedContents(TextFormatter _formatter, boolean sorted) {
        ArrayList<Message2> arrayList = getSelectedMessages();
        if (sorted) Collections.reverse(arrayList);

        ArrayList<MessageContent> arrayList2 = new ArrayList<>();
        for (Message2 message : arrayList) {
            if (message instanceof MediaMessage) {
                final MediaMessage t = (MediaMessage) message;
                if (t.getMediaUrl() != null) {
                    arrayList2.add(new MessageContent() {
                        @Override
                        public String getContent() {
                            return t.getMediaUrl();
                        }

                        @Override
                        public String getContentId() {
                            return t.getMediaId();
                        }

                        @Override
                        public String getMimeType() {
                            return t.getMimeType();
                        }
                    });
                    continue;
                }

                final String text = _formatter == null ? message.toString() : _formatter.format(message);
                arrayList2.add(new MessageContent() {
                    @Override
                    public String getContent() {
                        return text;
                    }

                    @Override
                    public String getMimeType() {
                        return "text/plain";
                    }

                    @Override
                    public String getContentId() {
                        return null;
                    }
                });
            }
        }
        return arrayList2;
    }

    /**
     * Copies the list before sorting so item order is untouched; the sort is stable, so wrappers
     * with equal recorded positions keep list order.
     */
    public ArrayList getSelectedMessages() {
        ArrayList arrayList = new ArrayList<>();
        List<MessageWrapper> sortedList = new ArrayList<>(items);
        Collections.sort(sortedList, (first, second) -> compareByTime(first, second));
        for (MessageWrapper wrapper : sortedList) {
            if (wrapper.item instanceof Message2 && wrapper.isSelected) {
                arrayList.add(wrapper.item);
            }
        }
        return arrayList;
    }

    /**
     * Joins the formatted selected messages with blank lines, falling back to toString() without a
     * formatter; null results are skipped.
     */
    public String getSelectedText(TextFormatter _formatter, boolean sorted) {
        StringBuilder builder = new StringBuilder();
        ArrayList<Message2> selectedMessages = getSelectedMessages();
        if (sorted) Collections.reverse(selectedMessages);
        for (Message2 message : selectedMessages) {
            String append;
            if (_formatter == null) append = message.toString();
            else append = _formatter.format(message);
            if (append != null) {
                builder.append(append);
                // Empty texts add no separator, so they do not leave extra blank lines.
                if (!append.isEmpty()) builder.append("\n\n");
            }
        }
        // Drops the trailing separator. Example: "a" and "b" build "a\n\nb\n\n", trimmed to
        // "a\n\nb".
        if (builder.length() >= 2)
            builder.replace(builder.length() - 2, builder.length(), "");
        return builder.toString();
    }

    /**
     * Does nothing and returns false unless a pending marker exists; otherwise clears the marker,
     * removes the first String[] row and prunes Date rows left without messages.
     */
    public boolean removeTypingIndicator() {
        if (!hasPendingMarker()) return false;
        pendingMarkerSet = false;
        pendingMarkerId = "";
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item instanceof String[]) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            items.remove(index);
            notifyItemRemoved(index);
            removeOrphanDateHeaders();
            return true;
        } else return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder, position);
    }

    public boolean isDateHeadersEnabled() {
        return dateHeadersEnabled;
    }

    /**
     * Required by MessageSelectionCallback and left empty, so range changes reported through it
     * have no effect here.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {

    }

    /**
     * True only when every selected message carries the same numeric messageId and none has -1; an
     * empty selection returns true.
     */
    public boolean hasOnlySameMessageId() {
        int count = -1;
        ArrayList<Message2> messages = getSelectedMessages();
        for (Message2 message : messages) {
            if (message.getMessageId() == -1) return false;
            if (count == -1) count = message.getMessageId();
            else if (count != message.getMessageId()) return false;
        }
        return true;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean hasPendingMarker() {
        return pendingMarkerSet;
    }

    /**
     * True while the newest message is still the one that was newest when the marker was set, i.e.
     * no message has been added at the front since.
     */
    public boolean isLastMessageMarked(){
        return hasPendingMarker() && generateMarkerId().equals(pendingMarkerId);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((MessageViewHolder) holder);
    }

    private boolean forceRebind;

    /**
     * Records the bound position on the wrapper, which getSelectedMessages later sorts by, then
     * hands item, flags, styles, listeners and shared view states to MessageHolders.
     */
    public void bindItem(MessageViewHolder holder, int position) {
        final MessageWrapper wrapper = items.get(position);
        wrapper.position = position;
        // Style is reapplied only after refreshAll or refreshTypingIndicator has set forceRebind;
        // ordinary binds keep the holder's existing style.
        if (forceRebind && holder instanceof MessageHolders.MessageStyleable)
            ((MessageHolders.MessageStyleable) holder).applyStyle(holderStyle);
        holders.bindHolder(holder, position, wrapper.item, wrapper.isSelected,
                wrapper.isHidden, incomingStyle, outcomingStyle, dateHeaderStyle,
                createItemClickListener(wrapper, holder),
                createItemLongClickListener(wrapper),
                createMessageClickListener(wrapper),
                createMessageLongClickListener(wrapper),
                quoteClickListener, null, viewStates
        );

        // String[] rows get the header click listener in addition to the regular listeners.
        if (holder instanceof MessageHolders.StringArrayViewHolder)
            ((MessageHolders.StringArrayViewHolder) holder).setTextClickListener(headerClickListener);
        if (position == getItemCount()) forceRebind = false;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.onCreateViewHolder(parent, viewType, holderStyle);
    }

    /**
     * Calls the base implementation directly, then lets MessageHolders release the holder's
     * resources.
     */
    public void recycleItem(MessageViewHolder holder) {
        super.onViewRecycled(holder);
        holders.releaseHolder(holder);
    }

    public interface MessageSelectionListener {
        void onMessageSelected(Message2 message2);
    }

    /**
     * Flags every row and sets the count to items.size(), which includes Date and String[] rows,
     * unlike toggleSelection which counts only matching messages.
     */
    public void selectAll() {
        boolean rerun = false;
        for (int i = 0; i < items.size(); i++) {
            MessageWrapper tmp = items.get(i);
            if (!tmp.isSelected) {
                tmp.isSelected = true;
                notifyItemChanged(i);
                // Same restart rule as clearSelection: if the notification replaced the wrapper at
                // i, the whole pass runs again.
                if (tmp != items.get(i)) {
                    rerun = true;
                    break;
                }
            }
        }
        // An empty list leaves selection mode off.
        selectionActive = !items.isEmpty();
        selectedCount = items.size();
        notifySelectionCountChanged(false);
        if (rerun) selectAll();
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void setScrollListener(ExtraLinearLayoutManager.e_2 scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Adds messages list to the end of the adapter's list.
     *
     * @param obj      messages list
     * @param reversed reverse order flag If {@code true}, messages list will be reversed. Otherwise not.
     */
    public void addMessages(List<Message2> obj, boolean reversed, boolean medias) {
        // The reversal happens in place, so the caller's list is reordered too.
        if (obj.size() == 0) return;
        if (reversed) Collections.reverse(obj);
        //remove pre date header for date correction
        if (!items.isEmpty()) {
            int pos = items.size() - 1;
            // The last row is the header of the oldest loaded day; if the new batch starts on that
            // day, the header is removed so addMessagesWithDateHeaders places one after the merged
            // day. Example: ...Msg(Mon), Date(Mon) plus [Msg(Mon)] ends as ...Msg(Mon), Msg(Mon),
            // Date(Mon).
            if (items.get(pos).item instanceof Date) {
                Date _date = (Date) items.get(pos).item;
                if (DateFormatter.isSameDayOf(obj.get(0).getCreatedAt(), _date)) {
                    items.remove(pos);
                    // Notifications are sent only when medias is true; otherwise the caller must
                    // refresh the list itself.
                    if (medias) notifyItemRemoved(pos);
                }
            }
        }
        int startPos = items.size();
        addMessagesWithDateHeaders(obj);

        if (medias) notifyItemRangeInserted(startPos, items.size() - startPos);
    }

    /**
     * Inserts one message at the front, or just after a typing item. A message whose string id is
     * already present is ignored.
     */
    public void addMessage(Message2 message2, boolean scroll, boolean newMessage) {

        if (findPositionById(message2.getId()) > -1) return;

        // The flag is cleared first so the typing item itself is inserted at index 0 rather than
        // after an older typing item.
        if ("typing_indicator.gif".equals(message2.getId())) {
            hasTypingIndicator = false;
        }
        // A day change at the front inserts a Date row first; inserting the message at 0
        // afterwards pushes that header behind it, matching the header-after-messages order.
        if (!isSameDayAt(0, message2.getCreatedAt())) {
            int index = hasTypingIndicator ? 1 : 0;
            // No header is added while a typing item occupies the front or when newMessage is
            // true.
            if (index == 0 && !newMessage) {
                items.add(index, new MessageWrapper(message2.getCreatedAt()));
                notifyItemInserted(index);
            }
        }
        MessageWrapper wrapper = new MessageWrapper(message2);
        items.add(hasTypingIndicator ? 1 : 0, wrapper);
        notifyItemRangeInserted(hasTypingIndicator ? 1 : 0, 1);


        // Set only after insertion, so later messages go to index 1 and the typing item stays
        // first.
        if ("typing_indicator.gif".equals(message2.getId())) {
            hasTypingIndicator = true;
            wrapper.isTyping = true;
        }

        if (layoutManager != null) {
            if (scroll) layoutManager.scrollToPosition(0);
        }
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Relies on MessageWrapper.equals, so a message counts as present when a stored message has
     * the same non-empty string id.
     */
    public boolean containsMessage(Message2 message) {
        try {
            return items.contains(new MessageWrapper(message));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return false;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Sends no change notification; the caller must refresh the RecyclerView.
     */
    public void clear() {
        items.clear();
    }

    public interface LoadListener {
    }

    public interface TextFormatter {
        String format(Object message);
    }

    public void setQuoteClickListener(QuoteClickListener listener) {
        quoteClickListener = listener;
    }

    /**
     * Builds the text before clearing the selection, since clearing resets the flags the text is
     * built from.
     */
    public String copySelectedMessages(Context ctx, TextFormatter formatter, boolean reversed) {
        String message = getSelectedText(formatter, reversed);
        copyToClipboard(ctx, message);
        clearSelection();
        return message;
    }

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public interface SelectionListener {
        void onSelectionChanged(int count, boolean silent);
    }

    public interface QuoteClickListener {
        void onQuoteClick(Message2 quoteMessage2);
    }

    public void setMessageSelectionListener(MessageSelectionListener listener) {
        this.messageSelectionListener = listener;
    }

    public interface MessageClickListener {
        void onMessageClick(Message2 message);
    }

    public void setFallbackClickListener(View.OnClickListener listener) {
        this.fallbackClickListener = listener;
    }

    /**
     * Removes the first message with the given id and prunes any Date row left without messages;
     * unknown ids are ignored.
     */
    public void deleteMessage(String id) {
        int pos = findPositionById(id);
        if (pos >= 0) {
            MessageWrapper wrapper = items.get(pos);
            // The typing GIF item is marked hidden and rebound before removal, so its holder is
            // hidden rather than left showing during the removal animation.
            if (wrapper.item instanceof ImageMedia && "typing_indicator.gif".equals(((ImageMedia) wrapper.item).getMediaUrl())) {
                wrapper.isHidden = true;
                notifyItemChanged(pos);
            }
            items.remove(pos);
            if (id.equals("typing_indicator.gif")) {
                hasTypingIndicator = false;
            }
            notifyItemRemoved(pos);
            removeOrphanDateHeaders();
        }
    }

    public void setMessageClickListener(MessageClickListener listener) {
        messageClickListener = listener;
    }

    /**
     * Null is rejected; once set, long presses and taps go through selection mode instead of the
     * hook methods.
     */
    public void setSelectionListener(SelectionListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("SelectionListener must not be null. Use `disableSelectionMode()` if you want tp disable selection mode");
        this.selectionListener = listener;
    }

    public void setMessageLongClickListener(MessageLongClickListener listener) {
        messageLongClickListener = listener;
    }

    public void setHolderStyle(MessageListStyle style) {
        holderStyle = style;
    }

    /**
     * When enabled, positions at or past the header and placeholder rows are shifted by the
     * placeholder count. Example: headerCount 2, two placeholders, position 5 becomes 7 while 3
     * stays 3. headerOffsetEnabled starts false and nothing in this class changes it, so positions
     * come back unchanged.
     */
    public int getAdjustedPosition(int position) {
        int placeholders = getPlaceholderCount();
        return headerOffsetEnabled && position >= headerCount + placeholders ? position + placeholders : position;
    }

    public interface MessageLongClickListener {
        void onMessageLongClick(Message2 message);
    }

    public void setMessageHolderCallback(InputStyle inputStyle) {
        // Writes a static field, so the value applies to every MessageHolders user, not only this
        // adapter.
        MessageHolders.labels = inputStyle;
    }

    /**
     * Inner class, so each wrapper holds a reference to its adapter.
     */
    public class MessageWrapper {
        public Object item;
        public boolean isSelected;
        public boolean isHidden;
        /**
         * Last adapter position this wrapper was bound at; it goes stale when rows are inserted or
         * removed until the next bind.
         */
        public int position;
        public boolean isTyping;

        public MessageWrapper(Object item) {
            this.item = item;
        }

        /**
         * Two wrappers of messages are equal when the other message's string id is non-empty and
         * matches; otherwise the messages' own equals decides. Any other pair falls back to
         * identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MessageWrapper) {
                MessageWrapper wrapper = (MessageWrapper) obj;
                if (wrapper.item instanceof Message2 && item instanceof Message2) {
                    String id = ((Message2) wrapper.item).getId();
                    if (!ColorUtils.isEmpty(id))
                        return id.equals(((Message2) item).getId());
                    return wrapper.item.equals(item);
                }

            }
            return super.equals(obj);
        }
    }
}
