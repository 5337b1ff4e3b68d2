/*
 * Static factory that builds a MagicCardThreadPresenter from ten dependencies. It passes each one
 * through unchanged, in the order the constructor takes them. The class is abstract and offers
 * only this static method, so callers use it without creating an instance.
 */
package app.chat.thread;

import ads.AdRequest;
import app.analytics.EventBus;
import app.block.BlockPresenter;
import app.cache.ThreadsPresenter;
import app.chat.loader.ThreadPreferenceLoader;
import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.SavedMessageQuery;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

public abstract class ChatPresenterFactory implements javax.inject.Provider {


    /**
     * Each call builds a new presenter; no instance is cached or reused, and no argument is
     * checked for null here.
     */
    public static MagicCardThreadPresenter createPresenter(
            AdRequest adRequest,
            ChatQueryTask chatQueryTask,
            EmojiSuggestUseCase emojiSuggestUseCase,
            BlockPresenter blockPresenter,
            EmojiTextQuery emojiTextQuery,
            SavedMessageQuery savedMessageQuery,
            ThreadPreferenceLoader threadPreferenceLoader,
            MessagesDataSource dataSource,
            EventBus eventBus,
            ThreadsPresenter threadsPresenter) {

        // Arguments are passed by position, so the order of the constructor's parameters must be
        // kept in step with this call.
        return new MagicCardThreadPresenter(adRequest,
                chatQueryTask,
                emojiSuggestUseCase,
                blockPresenter,
                emojiTextQuery,
                savedMessageQuery,
                threadPreferenceLoader,
                dataSource,
                eventBus,
                threadsPresenter);
    }
}
