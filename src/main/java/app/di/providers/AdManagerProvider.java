package app.di.providers;

import com.prirara.chat.sms.presentation.messenger.AdManager;

import app.core.MessagingHelper;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Builds AdManager from a MessagingHelper through DatabaseModule.provideAdManager. The helper is
 * fetched again on every get().
 */
public final class AdManagerProvider implements InstanceProvider<AdManager> {
  private final DatabaseModule component;

  private final InstanceProvider provider;

  public AdManagerProvider(DatabaseModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static AdManagerProvider create(DatabaseModule component, InstanceProvider provider) {
    return new AdManagerProvider(component, provider);
  }

  public static AdManager provide(DatabaseModule component, MessagingHelper subscription) {
    return ProviderChecks.checkProvidesReturn(component.provideAdManager(subscription));
  }

  @Override
  public AdManager get() {
    // The untyped provider must yield a MessagingHelper, or this cast throws ClassCastException.
    return provide(component, (MessagingHelper) provider.get());
  }
}
