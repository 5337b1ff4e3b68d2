/*
 * Builds query, task, presenter and controller objects, each from a Scheduler and one repository,
 * processor or predictor. The Provide*Factory classes in this package call these package-private
 * methods from their get() methods. ViewModelModule extends the class with one more builder of the
 * same shape.
 */
package app.di.providers;

import android.content.Context;

import app.block.BlockPresenter;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.SavedMessageQuery;
import app.messaging.EmojiPredictor;
import app.messaging.FastAnswerRepository;
import app.messaging.InsertMessageRepository;
import app.messaging.IntentMessageProcessor;
import app.messaging.MessageStatusRepository;
import app.messaging.SendMessageRepository;
import app.messaging2.MessageQueryTask;
import app.messaging2.SendMessageTask;
import com.prirara.chat.sms.data.ChatRepository;
import verification.PhoneVerificationController;
import verification.VerifyCodeController;

import io.reactivex.Scheduler;

/**
 * Plain constructors for tasks and controllers: every method returns a new object, and each takes
 * the Scheduler preferences value first.
 */
public abstract class BaseViewModelModule {
    protected final Context appContext;

    public BaseViewModelModule(Context context) {
        this.appContext = context;
    }

    /**
     * Called from ProvideAdEntityFactory, which supplies the FastAnswerRepository; returns a new
     * EmojiTextQuery on every call.
     */
    EmojiTextQuery newAdEntity(Scheduler appPreferences, FastAnswerRepository fastAnswerRepository) {
        return new EmojiTextQuery(appPreferences, fastAnswerRepository);
    }

    /**
     * Called from ProvideSettingsEntityFactory with an IntentMessageProcessor.
     */
    SavedMessageQuery newSettingsEntity(Scheduler appPreferences, IntentMessageProcessor intentMessageProcessor) {
        return new SavedMessageQuery(appPreferences, intentMessageProcessor);
    }

    /**
     * Called from ProvideMessageEntityFactory.
     */
    MessageQueryTask newMessageEntity(Scheduler appPreferences, InsertMessageRepository dataStore) {
        return new MessageQueryTask(appPreferences, dataStore);
    }

    /**
     * Called from ProvideChatRepositoryImplFactory.
     */
    BlockPresenter newChatRepositoryImpl(Scheduler appPreferences, ChatRepository chatRepository) {
        return new BlockPresenter(appPreferences, chatRepository);
    }

    /**
     * Called from ProvideConversationEntityFactory.
     */
    SendMessageTask newConversationEntity(Scheduler appPreferences, SendMessageRepository sendMessageRepository) {
        return new SendMessageTask(appPreferences, sendMessageRepository);
    }

    /**
     * Called from ProvideUserEntityFactory.
     */
    EmojiSuggestUseCase newUserEntity(Scheduler appPreferences, EmojiPredictor emojiPredictor) {
        return new EmojiSuggestUseCase(appPreferences, emojiPredictor);
    }

    /**
     * Called from ProvideContactEntityFactory; it takes the same MessageStatusRepository parameter
     * type as newGroupEntity, so both controllers can be given the same repository.
     */
    VerifyCodeController newContactEntity(Scheduler appPreferences, MessageStatusRepository dataStore) {
        return new VerifyCodeController(appPreferences, dataStore);
    }

    /**
     * Called from ProvideGroupEntityFactory.
     */
    PhoneVerificationController newGroupEntity(Scheduler appPreferences, MessageStatusRepository dataStore) {
        return new PhoneVerificationController(appPreferences, dataStore);
    }
}
