/*
 * Builds ContactBlockPresenter instances from two javax.inject Providers, casting their values to
 * Activity and MessagesDataSource. Every get call creates a new presenter, and each one runs the
 * constructor's blocking preference load.
 */
package app.messaging;

import javax.inject.Provider;


import android.app.Activity;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

public final class ContactBlockPresenterFactory implements Provider {
    private final Provider activityProvider;
    private final Provider dataSourceProvider;

    public ContactBlockPresenterFactory(Provider activityProvider, Provider dataSourceProvider) {
        this.activityProvider = activityProvider;
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public ContactBlockPresenter get() {
        return newInstance((Activity) activityProvider.get(), (MessagesDataSource) dataSourceProvider.get());
    }

    public static ContactBlockPresenter newInstance(Activity activity, MessagesDataSource dataSource) {
        return new ContactBlockPresenter(activity, dataSource);
    }

    /**
     * Static counterpart of the constructor; it keeps only the providers and calls neither of them
     * until get is called.
     */
    public static ContactBlockPresenterFactory create(Provider activityProvider, Provider dataSourceProvider) {
        return new ContactBlockPresenterFactory(activityProvider, dataSourceProvider);
    }
}
