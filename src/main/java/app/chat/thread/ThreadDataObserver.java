/*
 * Observes a tile data request for the presenter's pending message and receives DataListBean
 * items. onSubscribe stores the disposable; if the pending message has no card or only a local
 * one, it marks the message LOADING and schedules a view refresh after 500 ms. onNext stores a
 * successful bean and then applies tiles, reports an empty response, or shows and saves each
 * provider object. onComplete calls onTilesLoaded only when nothing is unprocessed and no retry is
 * pending. onError resets the tile request state and downgrades a stuck LOADING status.
 */
package app.chat.thread;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.common.ConcurrentRequestException;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import messaging.model.Message2;
import retrofit2.HttpException;

class ThreadDataObserver implements Observer {
    /**
     * Set when an empty, reference-less result arrives, which suppresses onTileResponse and
     * onTilesLoaded for that load. It is reset on subscribe and on each successful bean.
     */
    boolean hasPendingRetry;
    final ChatPresenterBase presenter;

    ThreadDataObserver(ChatPresenterBase presenter) {
        this.presenter = presenter;
    }

    /**
     * Both arguments are ignored; it only refreshes the view once the 500 ms delay has passed.
     */
    private void retryLoad(MessageModel model, Throwable throwable) {
        presenter.refreshView();
    }

    public void onDataLoaded(DataListBean dataListBean) {
        if (presenter.view != null && presenter.messageList != null) {
            // Accepted only when the scroll target still equals the last index and the bean is not
            // offline; for example, scrollTargetIndex 4, lastIndex 4 and online gives true.
            ChatPresenterBase.setBeanAccepted(presenter, presenter.scrollTargetIndex == presenter.lastIndex && !dataListBean.isOffline());
            if (dataListBean.isSuccess() && dataListBean.getResults() != null) {
                presenter.dataList = dataListBean;
                ChatPresenterBase.onBeanReceived(presenter);
                hasPendingRetry = false;
                // With zero providers nothing is left to process. An empty result list saves the
                // bean asynchronously and reports "Empty response", setting a pending retry only
                // when the bean has no reference.
                if (dataListBean.getActualProvidersCount() == 0) {
                    dataListBean.setUnprocessedCount(0);
                    if (presenter.dataList.getResults().size() == 0) {
                        presenter.magicCardManager.saveBeanAsync(presenter.dataList);
                        hasPendingRetry = presenter.dataList.getReference() == null;
                        presenter.tileListener.onError(new Throwable("Empty response"));
                    } else {
                        presenter.applyTiles();
                    }
                } else {
                    // With, say, 3 providers the count becomes 3, so the check below skips
                    // onTileResponse for this bean.
                    dataListBean.setUnprocessedCount(dataListBean.getActualProvidersCount());
                    if (dataListBean.getProviders() != null) {
                        // Unchecked cast of the provider list. Each object is shown as media at
                        // savedScrollTargetId and saved with the bean's date.
                        for (JsonObject object : (List<JsonObject>) dataListBean.getProviders()) {
                            presenter.view.showMedia(object, presenter.savedScrollTargetId);
                            presenter.saveDraftWithTime(object, dataListBean.getDate());
                        }
                    }

                    if (dataListBean.getUberProviders() != null) {
                        for (JsonObject object : (List<JsonObject>) dataListBean.getUberProviders()) {
                            // Uber provider objects are flagged isIgnored before being shown and
                            // saved like the others.
                            object.addProperty("isIgnored", true);
                            presenter.view.showMedia(object, presenter.savedScrollTargetId);
                            presenter.saveDraftWithTime(object, dataListBean.getDate());
                        }
                    }

                }

                if (dataListBean.getUnprocessedCount() == 0 && !hasPendingRetry) {
                    presenter.onTileResponse(presenter.dataList.getMessageId());
                }
            } else {
                // A failed or result-less bean records the current scroll target as the last one
                // handled.
                presenter.lastIndex = presenter.scrollTargetIndex;
                presenter.savedScrollTargetId = presenter.scrollTargetId;
            }
        }
    }

    @Override
    public void onComplete() {
        if (hasPendingRetry) {
            return;
        }

        if (presenter.dataList != null && presenter.dataList.getUnprocessedCount() == 0) {
            presenter.onTilesLoaded();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Except for concurrent-request errors, the pending message's last-analyzed value is set
        // back to 0.
        if (!(e instanceof ConcurrentRequestException)) {
            if (presenter.pendingMessage != null) {
                presenter.pendingMessage.setLastAnalyzed(0);
            }
        }

        if (ChatPresenterBase.getNotifyDisposable(presenter) != null && !ChatPresenterBase.getNotifyDisposable(presenter).isDisposed()) {
            ChatPresenterBase.getNotifyDisposable(presenter).dispose();
        }

        if (presenter.view != null && presenter.messageList != null) {
            presenter.tileRequestActive = false;
            presenter.lastIndex = presenter.scrollTargetIndex;
            presenter.savedScrollTargetId = presenter.scrollTargetId;
            // A message still LOADING becomes DEFAULT if it is the scroll target and
            // loadedMessages is non-empty; otherwise it becomes NO_MC. For example, a matching id
            // with 5 loaded messages gives DEFAULT.
            if (presenter.magicCardManager.getMagicCardStatus(presenter.pendingMessage) == Message2.MagicCardState.LOADING) {
                if (presenter.pendingMessage.getId().equals(presenter.scrollTargetId)) {
                    presenter.pendingMessage.setMagicCardStatus(presenter.loadedMessages.size() > 0 ? Message2.MagicCardState.DEFAULT : Message2.MagicCardState.NO_MC);
                } else {
                    presenter.pendingMessage.setMagicCardStatus(Message2.MagicCardState.NO_MC);
                }
                presenter.refreshView();
            }
            // For HTTP errors the error body text goes to magicCardManager.logMessage; a failure
            // to read it only prints the stack trace.
            if (e instanceof HttpException) {
                try {
                    String errorBody = ((HttpException) e).response().errorBody().string();
                    presenter.magicCardManager.logMessage(errorBody);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNext(Object item) {
        onDataLoaded((DataListBean) item);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Stored before the view check, so the request can be disposed even when there is no view.
        presenter.loadDisposable = d;

        if (presenter.view != null && presenter.messageList != null) {
            hasPendingRetry = false;
            Message2.MagicCardState magicCardState = presenter.magicCardManager.getMagicCardStatus(presenter.pendingMessage);
            // Only NO_MC or MC_LOCAL messages move to LOADING; any active notify subscription is
            // disposed first.
            if (magicCardState == Message2.MagicCardState.NO_MC || magicCardState == Message2.MagicCardState.MC_LOCAL) {

                if (ChatPresenterBase.getNotifyDisposable(presenter) != null && !ChatPresenterBase.getNotifyDisposable(presenter).isDisposed()) {
                    ChatPresenterBase.getNotifyDisposable(presenter).dispose();
                }

                if (presenter.pendingMessage != null) {
                    presenter.pendingMessage.setMagicCardStatus(Message2.MagicCardState.LOADING);
                }
                // The delayed Single refreshes the view after 500 ms so the LOADING state gets
                // drawn; its subscription is kept through setMagicCardLoad.
                ChatPresenterBase.setMagicCardLoad(presenter,
                        Single.just(presenter.pendingMessage)
                                .delay(500L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.single())
                                .subscribe(
                                        this::retryLoad
                                ));
            }

            presenter.view.hideTitle();
            // fastAnswerDisposable must be non-null here; an active fast-answer request is
            // cancelled when a tile load starts.
            if (!presenter.fastAnswerDisposable.isDisposed()) {
                presenter.fastAnswerDisposable.dispose();
            }
        }
    }
}
