package app.di.providers;

import config.AppPreferences;

import attachments.AttachmentPresenter;

import app.messaging.ContactBlockPresenter;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for AttachmentPresenter through createAttachmentPresenter. Each get() returns a new
 * instance.
 */
public final class SmsModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;

    public SmsModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static SmsModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        return new SmsModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to AttachmentPresenter.
     */
    public static AttachmentPresenter provideAttachmentPresenter(
            ChatFactories instance, AppPreferences viewReference, ContactBlockPresenter coreInfo) {
        return (AttachmentPresenter) b_2.d(instance.createAttachmentPresenter(viewReference, coreInfo));
    }

    /**
     * Each call reads both providers. sourceProvider must yield a ContactBlockPresenter, or the
     * cast throws.
     */
    @Override
    public AttachmentPresenter get() {
        return provideAttachmentPresenter(
                module, (AppPreferences) viewProvider.get(), (ContactBlockPresenter) sourceProvider.get());
    }
}
