/*
 * Observes the stream of messages loaded for the presenter's current thread and feeds each message
 * into the presenter and its view. onSubscribe stores the subscription and, unless reading has
 * already started, empties the group and one-to-one sub-thread lists and counters. onNext routes
 * each message into one of those buckets and adds it to the view. onComplete and onError both
 * clear the isMuted flag that onSubscribe set. After completion, onLoadComplete runs on the main
 * thread to save the thread, update the view and log stored threads that hold no messages.
 */
package app.chat.thread;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.core.ErrorReporter;
import app.core.StringUtils;
import app.utils.ColorUtils;
import app.utils.Logger;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.util.ArrayList;

class ReadChatObserver implements Observer<MessageModel> {
    /**
     * Counts onNext calls since the last onSubscribe, null messages included. It drives the
     * first-message work and the scroll-to-bottom button after 20 messages.
     */
    private int messageCount = 0;
    /**
     * Never reset, so markFirstLoad and scheduleRefresh run once per observer, from whichever of
     * onMessageReceived or onLoadComplete comes first.
     */
    private boolean loadedOnce = false;
    final ChatPresenterBase presenter;

    ReadChatObserver(ChatPresenterBase presenter) {
        this.presenter = presenter;
    }

    /**
     * Its value is ignored; the Single built on it only serves to run onLoadComplete later on the
     * main thread.
     */
    private static Boolean returnTrue() {
        return true;
    }

    private void refreshChatView() {
        if (presenter.view != null) {
            presenter.view.clearSelection();
            presenter.view.setRefreshing(false);
        }
    }

    /**
     * Subscribed as a BiConsumer, so it runs on success or error and ignores both arguments.
     */
    private void onLoadComplete(Boolean success, Throwable throwable) {
        if (presenter.view != null) {
            // Runs only when the buffer is empty and there is no draft. If the thread wants fast
            // answers, it requests them and clears the animation only when the keyboard is hidden;
            // otherwise it just clears the animation.
            if (presenter.messageBuffer.isEmpty() && StringUtils.isNullOrBlank(ChatPresenterBase.getDraftText(presenter))) {
                if (presenter.getCurrentThread() != null && presenter.getCurrentThread().needFastAnswers()) {
                    ColorUtils.logDebug("ChatPresenterBase", "mReadChatObserver:onComplete");
                    presenter.requestFastAnswers();
                    if (!presenter.view.isKeyboardVisible()) {
                        presenter.view.clearAnimation();
                    }
                } else {
                    presenter.view.clearAnimation();
                }
            }
        }

        // Saving, view update and delivery status run even when the view is gone; only the view
        // calls are null-guarded.
        presenter.saveThread(presenter.currentThread, true);
        presenter.updateView();
        presenter.updateDeliveryStatus();

        ChatPresenterBase.onLoadFinished(presenter);

        // Covers a load that completed with no onNext, where onMessageReceived never set the flag.
        if (!loadedOnce) {
            loadedOnce = true;
            ChatPresenterBase.markFirstLoad(presenter);
            ChatPresenterBase.scheduleRefresh(presenter);
        }

        if (presenter.view != null) {
            // Clearing the selection and stopping the refresh indicator wait until the view is
            // idle.
            presenter.view.runOnIdle(this::refreshChatView);
        }

        if (presenter.getCurrentThread() != null
                && presenter.getCurrentThread().getMessages() != null
                && presenter.getCurrentThread().getMessages().size() == 0) {
            // Logs only a stored thread with no draft; for example, an existing thread that loaded
            // zero rows. New or drafted empty threads are skipped.
            if (presenter.currentThread != null
                    && StringUtils.isNullOrBlank(presenter.currentThread.getRawDraft())
                    && !presenter.currentThread.isNew()) {
                Logger.logInfo("ChatPresenterBase", "Thread has zero messages");
                ErrorReporter.logThreadDetails(presenter.dataSource, presenter.currentThread, presenter.groupThread, presenter.oneToOneThread, presenter.isGroupThread(), presenter.isGroupChat, null);
            }
        }
    }

    /**
     * Returns the message manager's isMessageStored answer; onMessageReceived runs it off the main
     * thread.
     */
    private Boolean saveMessage(MessageModel message) {
        return presenter.messageManager.isMessageStored(message);
    }

    public void onMessageReceived(MessageModel message) {
        // Counted before the null check, so a null message still counts toward the first-message
        // and over-20 checks.
        messageCount++;
        if (message == null) {
            return;
        }

        // Fire-and-forget on the computation scheduler: the result is ignored and the returned
        // Disposable is not kept.
        Single.fromCallable(() -> saveMessage(message))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

        if (presenter.isGroupThread()) {
            // In a group thread every inbound message is treated as sent to the group.
            if (message.isInbound()) {
                message.setIsSentAsGroup(true);
            }

            ChatPresenterBase.recordGroupMessage(presenter, message);

            // Group messages bump the group counter and join groupThread. The rest bump the
            // one-to-one counter, join oneToOneThread and are flagged as bulk SMS. currentThread
            // must be non-null here.
            if (message.isSentAsGroup()) {
                presenter.currentThread.incrementGroupMessages();
                if (presenter.groupThread != null) {
                    presenter.groupThread.getMessages().add(message);
                }
            } else {
                presenter.currentThread.incrementOneToOneMessages();
                if (presenter.oneToOneThread != null) {
                    presenter.oneToOneThread.getMessages().add(message);
                }
                message.setBulkSms(true);
            }

            // Once both counters are non-zero, for example 3 group and 1 one-to-one, the thread id
            // is marked mixed in the draft store; this repeats for each later message.
            if (presenter.currentThread != null &&
                    presenter.currentThread.getGroupMessagesCount() != 0 &&
                    presenter.currentThread.getOneToOneMessagesCount() != 0) {
                presenter.draftStore.setMixedThread(presenter.currentThread.getThreadId(), true);
            }

            ArrayList<MessageModel> messages = new ArrayList<>();
            messages.add(message);

            if (presenter.view != null) {
                presenter.view.setContacts(messages);
            }
        } else {
            ArrayList<MessageModel> messages = new ArrayList<>();
            messages.add(message);

            if (presenter.view != null) {
                presenter.view.setContacts(messages);

                // Scrolls at most once per read, and only outside group threads. The target id
                // must be set (not -1), not yet applied, and equal to this message's id.
                // setScrollApplied(true) blocks repeats until onSubscribe clears it for a fresh
                // read.
                if (presenter.view != null &&
                        ChatPresenterBase.getTargetMessageId(presenter) != -1 &&
                        !ChatPresenterBase.isScrollApplied(presenter) &&
                        message.getMessageId() == ChatPresenterBase.getTargetMessageId(presenter)) {
                    presenter.view.scrollToMessage(ChatPresenterBase.getTargetMessageId(presenter));
                    ChatPresenterBase.setScrollApplied(presenter, true);
                }
            }
        }

        // First-message work: fast answers or clearing the animation, then emoji prediction,
        // contact info and loading the last messages. Prediction uses the last message text when
        // the keyboard is shown, and the draft otherwise.
        if (messageCount == 1 && presenter.view != null) {
            if (presenter.getCurrentThread() != null && presenter.getCurrentThread().needFastAnswers() && presenter.view.isKeyboardVisible()) {
                ColorUtils.logDebug("ChatPresenterBase", "mReadChatObserver:onNext");
                presenter.requestFastAnswers();
            } else {
                presenter.view.clearAnimation();
            }

            if (presenter.view.isKeyboardVisible()) {
                if (presenter.getCurrentThread() != null) {
                    presenter.predictEmojisFor(presenter.dataSource.getLastMessageText(presenter.getCurrentThread()));
                }
            } else if (presenter.getCurrentThread() != null) {
                presenter.predictEmojisFor(presenter.getCurrentThread().getRawDraft());
            }

            presenter.showContactInfo(message.getSubscriptionId());
            presenter.loadLastMessages();
        }

        // This branch also updates delivery status; onLoadComplete's matching branch does not,
        // because onLoadComplete calls updateDeliveryStatus on every run.
        if (!loadedOnce) {
            loadedOnce = true;
            ChatPresenterBase.markFirstLoad(presenter);
            ChatPresenterBase.scheduleRefresh(presenter);
            presenter.updateDeliveryStatus();
        }

        // The button first shows on the 21st onNext and is requested again for each later message.
        if (messageCount > 20 && presenter.view != null) {
            presenter.view.showScrollToBottom();
        }
    }

    @Override
    public void onComplete() {
        // isMuted and the loading state are reset at once. The remaining work waits for
        // onLoadComplete, whose subscription is added to the presenter's load source.
        presenter.isMuted = false;
        presenter.updateLoadingState();
        ChatPresenterBase.getLoadSource(presenter)
                .add(Single
                        .fromCallable(ReadChatObserver::returnTrue)
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onLoadComplete));
    }

    @Override
    public void onError(Throwable e) {
        // Same reset as onComplete, but onLoadComplete never runs, so no thread save, view update
        // or first-load work happens.
        presenter.isMuted = false;
        presenter.updateLoadingState();
        Logger.logInfo("ChatPresenterBase", "There was a problem while loading thread");
        ErrorReporter.logThreadDetails(presenter.dataSource, presenter.currentThread, presenter.groupThread, presenter.oneToOneThread, presenter.isGroupThread(), presenter.isGroupChat, e);
        if (presenter.view != null) {
            presenter.view.showErrorDetail(e, false);
        }
    }

    @Override
    public void onNext(MessageModel message) {
        onMessageReceived(message);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // isMuted stays true until onComplete or onError. The counter resets so the first-message
        // logic fires again for this read.
        presenter.isMuted = true;
        messageCount = 0;
        ChatPresenterBase.setSubscription(presenter, d);

        // Clearing only when reading has not started keeps the buckets of a read already in
        // progress. currentThread must be non-null.
        if (!presenter.currentThread.hasReadingStarted()) {
            if (presenter.isGroupThread()) {
                if (presenter.groupThread != null) {
                    presenter.groupThread.getMessages().clear();
                }
                if (presenter.oneToOneThread != null) {
                    presenter.oneToOneThread.getMessages().clear();
                }
            }

            ChatPresenterBase.setScrollApplied(presenter, false);
            presenter.view.hideAttachments();
            presenter.currentThread.setGroupMessagesCount(0);
            presenter.currentThread.setOneToOneMessagesCount(0);
        }
    }
}
