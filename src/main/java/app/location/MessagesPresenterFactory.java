/*
 * Builds a MessengerPresenter from its six collaborators through one static method. The class is
 * abstract, so callers use the static method directly rather than an instance.
 */
package app.location;

import app.cache.ThreadsPresenter;

import app.chat.tasks.SavedMessageQuery;

import ads.AdRequest;

import app.block.BlockPresenter;

import javax.inject.Provider;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.presentation.messenger.MessengerPresenter;

import verification.UpdateManager;

public abstract class MessagesPresenterFactory implements Provider {

    /**
     * Passes each argument straight to the MessengerPresenter constructor in the same order, with
     * no checks, so null arguments go through as given.
     */
    public static MessengerPresenter createMessagesPresenter(
        final ThreadsPresenter threadsPresenter,
        final BlockPresenter blockPresenter,
        final UpdateManager updateManager,
        final AdRequest adRequest,
        final SavedMessageQuery savedMessageQuery,
        final MessagesDataSource messagesDataSource) {
        return new MessengerPresenter(threadsPresenter, blockPresenter, updateManager, adRequest, savedMessageQuery, messagesDataSource);
    }
}
