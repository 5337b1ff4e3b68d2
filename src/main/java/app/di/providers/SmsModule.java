/*
 * Provider for AttachmentPresenter. get() fetches a Scheduler and a ContactBlockPresenter from its
 * two Providers, casts them, and has the stored ChatFactories build a new presenter through
 * createAttachmentPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import attachments.AttachmentPresenter;

import app.messaging.ContactBlockPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SmsModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while sourceProvider supplies the ContactBlockPresenter; a value of
     * another type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;

    public SmsModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static SmsModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        return new SmsModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to AttachmentPresenter.
     */
    public static AttachmentPresenter provideAttachmentPresenter(
            ChatFactories instance, Scheduler viewReference, ContactBlockPresenter coreInfo) {
        // Throws NullPointerException when the factory yields null.
        return (AttachmentPresenter) Preconditions.checkNotNullFromProvides(instance.createAttachmentPresenter(viewReference, coreInfo));
    }

    @Override
    public AttachmentPresenter get() {
        return provideAttachmentPresenter(
                module, (Scheduler) viewProvider.get(), (ContactBlockPresenter) sourceProvider.get());
    }
}
