/*
 * Presents a chat thread whose messages can carry magic-card tiles, on top of ChatPresenterBase.
 * Loaded messages go out as a LOAD_MC AppEvent, while category payloads and tiles are written
 * through the AdRequest repository. onEvent follows the tile provider for the pending message. A
 * loading event marks its card as loading, and each successful batch becomes lastBean and may
 * apply tiles. Errors and failed batches restore pendingMessageId and lastIndex from pendingId and
 * scrollTargetIndex, and completion finishes the load once nothing is left unprocessed.
 * registerBus and unregisterBus attach this presenter to the default greenrobot EventBus.
 */
package app.chat.thread;

import app.analytics.EventBus;
import app.block.BlockPresenter;
import app.cache.ThreadsPresenter;
import app.chat.loader.ThreadPreferenceLoader;
import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.MessageTilesUseCase;
import app.chat.tasks.SavedMessageQuery;
import app.core.StringUtils;
import io.reactivex.Observer;
import ads.AdRequest;
import event.AppEvent;
import messaging.model.Message2;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.TileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.HttpException;

public class MagicCardThreadPresenter extends ChatPresenterBase {
    private final AdRequest chatRepository;

    // Publishes the loaded messages together with the reload flags and the thread's phone number.
    @Override
    protected void displayMessages(ArrayList list, boolean isUpdate, boolean shouldScroll) {

        // isUpdate is published as "reload" and shouldScroll as "forceReload". "phone" is present
        // only when a thread is set, so receivers must allow for it missing.
        HashMap<String, Object> result = new HashMap<>();
        result.put("messages", list);
        result.put("reload", isUpdate);
        result.put("forceReload", shouldScroll);
        if(currentThread != null)
            result.put("phone", currentThread.getPhoneNumber());

        AppEvent event = new AppEvent(result, AppEvent.AppEventType.LOAD_MC);
        StringUtils.postStatusEvent(event);
    }

    @Override
    protected void reloadMessages(ArrayList models,boolean isInitialized, boolean isTopInitialized) {
        // Publishes the same event as a first load, with isInitialized as the reload flag and
        // isTopInitialized as the force flag.
        displayMessages(models,isInitialized, isTopInitialized);
    }

    @Override
    protected void applyPayload(JsonObject result, long requestId) {
        chatRepository.insertCategory(result, requestId);
    }

    @Override
    public void updateTile(TileModel tileModel) {
        chatRepository.insertTile(tileModel, true);
    }

    @Override
    protected void trackReference(DataListBean bean, Observer observer) {
        // Referenced tiles are fetched by the bean's reference id (the server keeps what it
        // refers to). Results go to the given observer.
        messageTilesUseCase.requestQuery(MessageTilesUseCase.TileRequestType.REFERENCED,
                bean.getReference(), observer);

    }


    public MagicCardThreadPresenter(AdRequest chatRepository, ChatQueryTask chat_useCase,
                                    EmojiSuggestUseCase emojiSuggestUseCase,
                                    BlockPresenter preferenseStore, EmojiTextQuery emojiTextQueue,
                                    SavedMessageQuery savedMessageQueue,ThreadPreferenceLoader threadPreferenseLoader,
                                    MessagesDataSource local_useCase, EventBus event_bus, ThreadsPresenter threadsPresenter) {

        // Only the repository is kept here; every other dependency goes to the base presenter.
        super(chat_useCase, emojiSuggestUseCase, preferenseStore,emojiTextQueue,savedMessageQueue,threadPreferenseLoader,local_useCase,event_bus,threadsPresenter);
        this.chatRepository = chatRepository;

    }

    @Override
    public void onEvent(AppEvent appEvent) {
        // Base handling runs for every event type before the magic-card branches below.
        super.onEvent(appEvent);

        if (appEvent.getType() == AppEvent.AppEventType.MC_ON_SUBSCRIBE) {
            // Subscription events need no handling here.
        }else if (appEvent.getType() == AppEvent.AppEventType.MC_LOADING) {
            String id = pendingMessageId;
            if(view == null || messageList == null)
                return;
            if(appEvent.getPayload() instanceof String){
                String _id = ((String) appEvent.getPayload());
                // Only an id equal to the pending message id counts. Only NO_MC or MC_LOCAL move
                // to LOADING, so a card already further along is not reset.
                if(_id != null && _id.equals(id)) {
                    Message2.MagicCardState state = messageTilesUseCase.getMagicCardStatus(pendingMessage);
                    if (state == Message2.MagicCardState.NO_MC || state == Message2.MagicCardState.MC_LOCAL) {
                        pendingMessage.setMagicCardStatus(Message2.MagicCardState.LOADING);
                        refreshView();
                    }
                }
            }
        }
        //If MC provider received new item
        else if (appEvent.getType() == AppEvent.AppEventType.MC_ON_NEXT) {
            if(!(appEvent.getPayload() instanceof DataListBean))
                return;
            try {

                DataListBean dataListBean = (DataListBean) appEvent.getPayload();
                if(view == null || messageList == null)
                    return;
                if (dataListBean.isSuccess() && dataListBean.getResults() != null) {
                    // lastBean is replaced by every successful batch, even one for another
                    // message, so the later branches check its message id before using it.
                    lastBean = dataListBean;

                    if(dataListBean.getMessageId() == null)
                        return;
                    if (dataListBean.getMessageId().equals(pendingMessageId)) {
                        boolean emptyState = false;
                        // With no providers left, the batch counts as fully processed. No results
                        // and no reference means there is nothing to show, so emptyState
                        // suppresses onTileResponse; otherwise the results are applied at once.
                        // lastBean is this same batch here.
                        if(dataListBean.getActualProvidersCount() == 0) {
                            dataListBean.setUnprocessedCount(0);
                            if(lastBean.getResults().size() == 0) {
                                emptyState = dataListBean.getReference() == null;
                            }else
                                applyTiles();
                        }
                        if (dataListBean.getUnprocessedCount() == 0 && !emptyState)
                            onTileResponse(dataListBean.getMessageId());
                    }
                }else{
                    // An unsuccessful or result-less batch rolls the scroll index and pending id
                    // back to their saved values.
                    lastIndex = scrollTargetIndex;
                    pendingMessageId = pendingId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        //If error happened
        } else if (appEvent.getType() == AppEvent.AppEventType.MC_ON_ERROR) {
            if(!(appEvent.getPayload() instanceof DataListBean) && !(appEvent.getPayload() instanceof HttpException))
                return;
            if(view == null || messageList == null)
                return;
            // An error ends paging and rolls back the pending state before the card status is
            // refreshed. An HTTP error's body is then passed to logMessage, and a failure reading
            // it is only printed.
            hasMoreMessages = false;
            lastIndex = scrollTargetIndex;
            pendingMessageId = pendingId;
            updateMagicCardStatus();

            if(appEvent.getPayload()  instanceof HttpException) {
                try {
                    HttpException ex = (HttpException) appEvent.getPayload();
                    String str = ex.response().errorBody().string();
                    messageTilesUseCase.logMessage(str);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        //If MC provider completed processing
        } else if (appEvent.getType() == AppEvent.AppEventType.MC_ON_COMPLETE) {
            // A missing or stale batch only refreshes the status. Tiles are finished only when the
            // current batch has nothing unprocessed.
            if (lastBean == null || lastBean.getMessageId() == null || !lastBean.getMessageId().equals(pendingMessageId)) {
                updateMagicCardStatus();
                return;
            }
            if (lastBean.getUnprocessedCount() == 0)
                onTilesLoaded();
        //If MC provider received new referenced item
        } else if (appEvent.getType() == AppEvent.AppEventType.REFERENCED_MC_ON_NEXT) {
            // The same guard as above applies: only a batch for the pending message with nothing
            // unprocessed applies its tiles.
            if (lastBean == null || lastBean.getMessageId() == null || !lastBean.getMessageId().equals(pendingMessageId))
                return;
            if (lastBean.getUnprocessedCount() == 0) {
                applyTiles();
                onTileResponse(lastBean.getMessageId());
            }
        }else if (appEvent.getType() == AppEvent.AppEventType.PROCESS_SCRAPPED_MC) {
            if (!(appEvent.getPayload() instanceof TileModel))
                return;
            TileModel tileModel = (TileModel) appEvent.getPayload();
            if (lastBean != null && lastBean.getMessageId() != null && lastBean.getMessageId().equals(pendingMessageId)) {
                // For a shared location, every occurrence of "Directions for " is removed from a
                // maps tile's title. The tile is changed in place and nothing else is triggered
                // here.
                if(tileModel.getSource().equals("googlemaps") && pendingMessage != null && pendingMessage.isSharedLocation()){
                        tileModel.setTitle(tileModel.getTitle().replace("Directions for ", ""));
                }
            }
        }
    }

    public void registerBus(){
        // Checking first avoids a second register, which the greenrobot bus rejects with an
        // exception.
        if(!org.greenrobot.eventbus.EventBus.getDefault()
.isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault()
.register(this);
    }

    public void unregisterBus(){
        org.greenrobot.eventbus.EventBus.getDefault()
.unregister(this);
    }
}
