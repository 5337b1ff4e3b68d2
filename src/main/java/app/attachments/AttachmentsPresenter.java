/*
 * Keeps one flat list of month headers and media items for a chat attachments screen and pushes
 * copies of it to an attached view. loadAttachmentForThreadId streams pages of messages from the
 * media use case and adds a header before each message whose month differs from the one before it,
 * then a media item. loadAttachmentsForMessages buffers pages of URIs from the thread query and,
 * when that stream completes, drops items with those keys and any header left alone. Both loads
 * put their subscriptions into one CompositeDisposable, and dispose detaches the view and cancels
 * them.
 */
package app.attachments;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.chat.helpers.AttachmentDeleter;
import app.chat.helpers.DateLabelFormatter;

import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.MediaMessagesUseCase;
import app.chat.tasks.ThreadMessagesQuery;

import attachment.grid.ListItem;

import android.net.Uri;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.time.LocalDate;
import java.util.stream.Collectors;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsPresenter {

    private final MediaMessagesUseCase attachmentsRepository;
    private final ChatQueryTask messageCache;

    private final ThreadMessagesQuery threadsRepository;
    private final DateLabelFormatter dateGrouper;
    /**
     * Shared by both load paths and changed from their observer callbacks; views only ever receive
     * copies of it.
     */
    private final ArrayList<ListItem> attachments = new ArrayList();
    private final CompositeDisposable disposable = new CompositeDisposable();
    private AttachmentsView view;

    public AttachmentsPresenter(MediaMessagesUseCase adapter, ThreadMessagesQuery repository, ChatQueryTask cache, DateLabelFormatter grouper) {
        this.attachmentsRepository = adapter;
        this.threadsRepository = repository;
        this.messageCache = cache;
        this.dateGrouper = grouper;
    }

    /**
     * Order matters: media items go first, so that headers whose month lost its last item are then
     * seen as orphaned in the second pass.
     */
    private void removeDeletedAttachments(List<Uri> deletedAttachments) {
        List<ListItem> deleted = (List) attachments.stream().filter(item -> isDeleted(deletedAttachments, item)).collect(Collectors.toList());
        attachments.removeAll(deleted);
        List<ListItem> orphanedHeaders = (List) attachments.stream().filter(item -> isOrphanedHeader(item)).collect(Collectors.toList());
        attachments.removeAll(orphanedHeaders);
    }

    private static boolean isDeleted(List<Uri> deletedAttachments, ListItem item) {
        return deletedAttachments.contains(Uri.parse(item.getKey()));
    }

    // A date header is orphaned when it is the only item left with its date
    private boolean isOrphanedHeader(ListItem item) {
        // The count includes the header itself, so 1 means no other item carries its id.
        return item.isTextItem() && countSameDate((ListItem.TextItem) item) == 1;
    }

    private static boolean hasSameDate(ListItem.TextItem textItem, ListItem item) {
        return item.getId() == textItem.getId();
    }

    private long countSameDate(ListItem.TextItem textItem) {
        return (long) attachments.stream().filter(item -> hasSameDate(textItem, item)).count();
    }

    public void setView(AttachmentsView view2) {
        this.view = view2;
    }

    /**
     * Once disposed, RxJava disposes anything later added to the same CompositeDisposable, so
     * loads started after this never deliver results.
     */
    public void dispose() {
        this.view = null;
        if (!this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
    }

    private void notifyView() {
        // Sends a new list so the view never holds the presenter's mutable backing list.
        if (hasView())
            this.view.onAttachmentsUpdated(new ArrayList(attachments));
    }

    private boolean hasView() {
        return this.view != null;
    }

    /**
     * Pages are only buffered until completion; on error nothing is removed, and the view gets the
     * original messageIds back with the failure.
     */
    public void loadAttachmentsForMessages(final List<Uri> messageIds, long timeout) {
        final List<Uri> collected = new ArrayList();
        Observer observer = new Observer() {
            public void collectPage(List<Uri> list) {
                collected.addAll(list);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                AttachmentsPresenter.this.disposable.add(disposable);
            }

            @Override
            public void onNext(Object obj) {
                collectPage((List) obj);
            }

            @Override
            public void onError(Throwable e) {
                if (AttachmentsPresenter.this.hasView()) {
                    AttachmentsPresenter.this.view.onRetryFailed(messageIds, e);
                }
            }

            @Override
            public void onComplete() {
                AttachmentsPresenter.this.removeDeletedAttachments(collected);
                if (AttachmentsPresenter.this.hasView()) {
                    // clone is a shallow copy, so the list is new but its items are shared with
                    // the presenter.
                    AttachmentsPresenter.this.view.onAttachmentsRefreshed((List) attachments.clone());
                }
            }
        };
        threadsRepository.startMessagesQuery(observer, messageIds, timeout);
    }

    /**
     * Only AttachmentDeleter touches the data here; the in-memory list is left as is and the view
     * is told to clear.
     */
    public void deleteAttachments(List<Uri> attachments2) {
        AttachmentDeleter.delete(attachments2, messageCache);
        if (hasView()) {
            this.view.onAttachmentsCleared();
        }
    }

    public void loadAttachmentForThreadId(long threadId) {
        Timber.d("[loadAttachmentForThreadId] %d", threadId);
        Observer observer = new Observer() {
            // Month of the previous message, kept across pages so a page that continues the same
            // month gets no second header.
            private LocalDate lastDate;

            public void appendMessages(List<MessageModel> messages) {
                Timber.d("[loadAttachmentForThreadId - onNext] %d %d ", threadId, messages.size());
                for (MessageModel message : messages) {
                    // Truncates to the first of the month, so 17 March and 3 March share one
                    // header; the epoch day of that first day is passed to the header and to each
                    // media item under it.
                    LocalDate date = message.getLocalDateTime().withDayOfMonth(1);
                    long time = date.toEpochDay();
                    // A header is added whenever the month differs from the previous message's,
                    // not once per distinct month: messages from March, April, March yield three
                    // headers.
                    if (lastDate == null || !lastDate.isEqual(date)) {
                        lastDate = date;
                        attachments.add(new ListItem.TextItem(dateGrouper.format(date), time));
                        lastDate = date;
                    }
                    attachments.add(new ListItem.MediaItem(message, time));
                }
                // The view gets a fresh copy after every page, not only at completion.
                notifyView();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Timber.d("[loadAttachmentForThreadId - onSubscribe] %d", threadId);
                AttachmentsPresenter.this.disposable.add(disposable);
                if (view != null) {
                    view.onLoadStarted();
                }
            }

            @Override
            public void onNext(Object obj) {
                appendMessages((List) obj);
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "[loadAttachmentForThreadId - onError] %d", threadId);
                if (view != null) {
                    view.onLoadFailed(e);
                }
            }

            @Override
            public void onComplete() {
                Timber.d("[loadAttachmentForThreadId - onComplete] %d", threadId);
                notifyView();
            }
        };
        this.attachmentsRepository.requestMediaParts(observer, threadId);

    }
}
