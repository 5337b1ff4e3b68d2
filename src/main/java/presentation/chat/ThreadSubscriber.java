/*
 * Observes thread-load results for a BaseChatPresenter and writes its package-visible fields
 * directly. Each loaded ThreadModel adds its first message to the presenter's sent list, then
 * takes one of three paths chosen by presenter.pendingThreads: null, empty or non-empty. The
 * matching thread's new messages go through presenter.handleSentMessage, and other threads are
 * added to the list and announced with an event. onComplete refreshes the view, the emoji
 * suggestions and the footer, then reloads messages; onError shows the same two repository errors
 * as the presenter's send observer. isSending is switched on and off as in that observer.
 */
package presentation.chat;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.messaging.AppServices;



import app.chat.thread.ChatScreenView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.HashMap;

import app.core.ErrorReporter;
import app.core.Utils;

import app.location.SharingShortcutsManager;

import app.utils.RetryLogManager;

import event.AppEvent;

import com.prirara.chat.sms.AndroidApplicationBase;

class ThreadSubscriber implements Observer {

    final BaseChatPresenter presenter;
    boolean hasError;
    /**
     * Shared cache from AppServices, keyed by the thread identifier computed from the thread's
     * phone number.
     */
    private final HashMap threadCache;

    ThreadSubscriber(BaseChatPresenter presenter) {
        this.presenter = presenter;

        hasError = false;
        threadCache = AppServices.getInstance().getCache();
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Overwrites the presenter's requestDisposable, which sendSubscriber also uses.
        presenter.requestDisposable = disposable;
        presenter.isSending = true;
    }

    @Override
    public void onNext(Object o) {
        onThreadLoaded((ThreadModel) o);
    }

    public void onThreadLoaded(ThreadModel messageThread) {
        // A null thread only clears isSending.
        if (messageThread == null) {
            presenter.isSending = false;
            return;
        }

        // Assumes the thread has at least one message.
        presenter.getSentMessages().add((messageThread).getMessages().get(0));

        if (presenter.pendingThreads != null) {
            // An empty pendingThreads list turns every loaded message into an INCOMING_MESSAGE
            // event and does nothing else.
            if (presenter.pendingThreads.size() < 1) {
                for (MessageModel msg : messageThread.getMessages()) {
                    Utils.postStatusEvent(new AppEvent(msg, AppEvent.AppEventType.INCOMING_MESSAGE));
                }
            } else {
                if (messageThread.equals(presenter.currentThread) && presenter.isThreadValid) {
                    // Example: with three new messages and five listed, indices 0 to 2 are
                    // handled; with three new but only two listed, only index 0 is handled.
                    if (messageThread.getNewMessagesCount() > 0 && messageThread.getMessages().size() >= messageThread.getNewMessagesCount()) {
                        for (int i = 0; i < messageThread.getNewMessagesCount(); i++) {
                            MessageModel msg = messageThread.getMessages().get(i);
                            presenter.handleSentMessage(msg);
                        }
                    } else {
                        MessageModel msg = messageThread.getMessages().get(0);
                        presenter.handleSentMessage(msg);
                    }
                } else {
                    // A non-matching or invalid thread is logged as an exception and the progress
                    // view is hidden.
                    boolean threadMatches = messageThread.equals(presenter.currentThread);
                    ErrorReporter.logException("BCAC_Presenter", new Throwable("threadModel equals mThread: " + threadMatches + ", validThread: " + presenter.isThreadValid));
                    if (presenter.view != null) {
                        presenter.view.hideProgress();
                    }
                }

                if (presenter.currentThread != null && presenter.currentThread.isNew()) {
                    presenter.currentThread.setNew(false);

                    // A new thread in the group view also reloads all threads, and a successful
                    // reload hides the retry button.
                    if (presenter.isGroupChat) {
                        presenter.messageManager.loadAllThreads((threadId, background) -> {
                            onRetryResult((Boolean) threadId, (Throwable) background);
                        });
                    }
                }
                presenter.addThreadToList();
                // Threads with at least one contact move to the top of the sharing shortcuts and
                // are cached under their identifier.
                if (messageThread.getContacts().size() >= 1) {
                    SharingShortcutsManager.moveThreadToTop(AndroidApplicationBase.getAppContext(), messageThread);
                    threadCache.put(messageThread.getThreadIdentifier(AndroidApplicationBase.getAppContext(), messageThread.getPhoneNumber()), messageThread);
                }
                Utils.postStatusEvent(new AppEvent(presenter.currentThread, AppEvent.AppEventType.UPDATE_MESSENGER_VIEW));

                MessageModel msg = (MessageModel) messageThread.getMessages().get(0);
                if (msg != null) {
                    // Passed with eventBased false, so the message goes straight to the view and
                    // not through the event bus.
                    presenter.addMessageToThread(msg, false);
                }

                if (presenter.scrollTargetId != null) {
                    presenter.scrollTargetIndex = presenter.messageList.getColorResId(presenter.scrollTargetId);
                    presenter.lastIndex = presenter.scrollTargetIndex;
                }
            }
        } else {
            if (messageThread.equals(presenter.currentThread)) {
                if (messageThread.getNewMessagesCount() > 0 && messageThread.getMessages().size() >= messageThread.getNewMessagesCount()) {
                    for (int i = 0; i < messageThread.getNewMessagesCount(); i++) {
                        MessageModel msg = messageThread.getMessages().get(i);
                        presenter.handleSentMessage(msg);
                    }
                } else {
                    MessageModel msg = messageThread.getMessages().get(0);
                    presenter.handleSentMessage(msg);
                }
            } else {
                // For a thread other than the open one, the open thread's new flag is cleared and
                // the list is updated.
                if (presenter.currentThread != null) {
                    presenter.currentThread.setNew(false);
                }
                presenter.addThreadToList();
                Utils.postStatusEvent(new AppEvent(messageThread, AppEvent.AppEventType.UPDATE_MESSENGER_VIEW));
            }
        }
        presenter.isSending = false;
    }

    @Override
    public void onComplete() {
        presenter.isSending = false;

        // View updates run only when pendingThreads is non-null; the reloads below always run.
        if (presenter.view != null && presenter.pendingThreads != null) {
            presenter.view.clearAnimation();
            presenter.view.resetView();

            if (presenter.getCurrentThread() != null) {
                presenter.getCurrentThread().setNewMessagesCount(0);

                if (presenter.view.isKeyboardVisible()) {
                    presenter.predictEmojisFor(presenter.dataSource.getLastMessageText(presenter.getCurrentThread()));
                } else {
                    presenter.predictEmojisFor(presenter.getCurrentThread().getRawDraft());
                }
            }

            // chatType is read before resolveChatType may change it, so the footer gets the new
            // value only when it changed.
            if (presenter.chatType != presenter.resolveChatType()) {
                presenter.view.setFooter(presenter.chatType);
            }
        }
        presenter.loadLastMessages();
        presenter.loadMessages(true);

    }

    @Override
    public void onError(Throwable throwable) {
        hasError = true;
        // Like the send observer, only the two repository exceptions reach the view; the
        // attachments are handed back after 500 ms.
        RetryLogManager.getInstance().notifyRetryLog("line 2916 exception: " + throwable.getLocalizedMessage(), null);
        presenter.isSending = false;
        if (presenter.view != null) {
            if (throwable instanceof ChatRepository.FileTooLargeException) {
                presenter.view.setUnreadCount(R.string.error_file_too_large);
                presenter.postDelayed(() -> {
                    onFileTooLarge(throwable);
                }, 500);
            } else if (throwable instanceof ChatRepository.MediaGroupEmptyException) {
                presenter.view.setUnreadCount(R.string.error_history);
            }
        }
    }

    private void onFileTooLarge(Throwable throwable) {
        if (presenter.view != null) {
            presenter.view.setAttachments(((ChatRepository.FileTooLargeException) throwable).getAttachments());
        }
    }

    /**
     * Only a true result hides the retry button; false and the throwable are ignored.
     */
    private void onRetryResult(Boolean success, Throwable throwable) {
        if (success) {
            ChatScreenView view = presenter.view;
            if (view != null) {
                view.hideRetry();
            }
        }
    }

}
