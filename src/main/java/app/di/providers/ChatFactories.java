/*
 * Builds task, use-case and presenter objects, each from a Scheduler plus one or two data sources,
 * by calling a constructor and returning the new object. Each provider class in this package holds
 * a ChatFactories and calls one of these methods from its get(), after casting the values its own
 * Providers supply. The class holds no state, so one instance can serve every provider and the
 * methods can be called in any order. Because it is abstract, an instance comes from a subclass
 * such as ChatModule.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.MediaMessagesUseCase;
import app.chat.tasks.SavedMessageQuery;
import app.chat.tasks.ThreadMessagesQuery;

import app.messaging.BubbleSettings;
import app.messaging.ChatThemeStore;
import app.messaging.ContactBlockPresenter;
import app.messaging.EmojiPredictor;
import app.messaging.FastAnswerRepository;
import app.messaging.IntentMessageProcessor;
import app.messaging.MessengerRepository;
import app.messaging.RingtoneRepository;

import app.cache.ThreadsPresenter;

import app.chat.loader.ThreadPreferenceLoader;

import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;

import attachments.AttachmentPresenter;

import threads.ThreadPresenter;

import app.block.BlockPresenter;

import prefs.SettingsUseCase;

/**
 * Package-private factories that the provider classes in this package call. Each call builds a new
 * object with no caching. Scheduler always comes first, and each provider class supplies the
 * arguments in this order.
 */
public abstract class ChatFactories {

    /**
     * Called from ChatModule2.provideMessageListPresenter, whose get() fills the three arguments
     * from its view, repository and source Providers.
     */
    MediaMessagesUseCase createMessageListPresenter(Scheduler preferences,
                                                            ChatRepository chatRepository,
                                                            MessagesDataSource messagesDataSource) {
        return new MediaMessagesUseCase(preferences, chatRepository);
    }


    /**
     * Called from ContactModule; the ContactBlockPresenter comes from that class's sourceProvider
     * and becomes the third constructor argument.
     */
    ChatQueryTask createConversationPresenter(Scheduler preferences,
                                                          ChatRepository chatRepository,
                                                          ContactBlockPresenter coreInfo) {
        return new ChatQueryTask(preferences, chatRepository, coreInfo);
    }

    /**
     * Reached through ComposeModule.get(), which supplies the Scheduler and ChatRepository from
     * its two Providers.
     */
    ThreadMessagesQuery createComposePresenter(Scheduler preferences,
                                                          ChatRepository chatRepository) {
        return new ThreadMessagesQuery(preferences, chatRepository);
    }


    /**
     * Reached through VoiceModule, whose sourceProvider supplies the FastAnswerRepository.
     */
    EmojiTextQuery createDraftPresenter(Scheduler preferences,
                                                    FastAnswerRepository fastAnswerRepository) {
        return new EmojiTextQuery(preferences, fastAnswerRepository);
    }


    /**
     * Reached through MediaModule, whose sourceProvider supplies the IntentMessageProcessor.
     */
    SavedMessageQuery createSearchPresenter(Scheduler preferences,
                                                       IntentMessageProcessor chatFeatures) {
        return new SavedMessageQuery(preferences, chatFeatures);
    }

    /**
     * Reached through SmsModule, whose sourceProvider supplies the ContactBlockPresenter.
     */
    AttachmentPresenter createAttachmentPresenter(Scheduler preferences,
                                                  ContactBlockPresenter coreInfo) {
        return new AttachmentPresenter(preferences, coreInfo);
    }

    /**
     * Reached through ContactPresenterModule, whose sourceProvider supplies the
     * MessengerRepository.
     */
    ThreadsPresenter createContactPresenter(Scheduler preferences,
                                                        MessengerRepository app) {
        return new ThreadsPresenter(preferences, app);
    }

    /**
     * Reached through FileModule, whose sourceProvider supplies the RingtoneRepository.
     */
    ThreadPresenter createThreadPresenter(Scheduler preferences,
                                                  RingtoneRepository app) {
        return new ThreadPresenter(preferences, app);
    }

    /**
     * Reached through NotificationModule, whose sourceProvider supplies the ChatThemeStore.
     */
    ThreadPreferenceLoader createNotificationPresenter(Scheduler preferences,
                                                          ChatThemeStore app) {
        return new ThreadPreferenceLoader(preferences, app);
    }

    /**
     * Reached through PermissionModule, whose repositoryProvider supplies the ChatRepository.
     */
    BlockPresenter createBlockPresenter(Scheduler preferences, ChatRepository repository) {
        return new BlockPresenter(preferences, repository);
    }

    /**
     * SettingsModule passes its view, source and repository Providers' values in this same order:
     * Scheduler, BubbleSettings, ChatRepository.
     */
    SettingsUseCase createSettingsPresenter(Scheduler preferences,
                                             BubbleSettings storage, ChatRepository repository) {
        return new SettingsUseCase(preferences, storage, repository);
    }

    EmojiSuggestUseCase createProfilePresenter(Scheduler preferences, EmojiPredictor features) {
        return new EmojiSuggestUseCase(preferences, features);
    }

}
