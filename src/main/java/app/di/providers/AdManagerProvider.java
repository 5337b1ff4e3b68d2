/*
 * Supplies an AdManager for injection. get() takes a MessagingHelper from the injected provider
 * and hands it to DatabaseModule.provideAdManager, and the result passes through
 * ProviderChecks.checkProvidesReturn. No instance is kept, so each get() resolves the helper and
 * calls the module again.
 */
package app.di.providers;

import com.prirara.chat.sms.presentation.messenger.AdManager;

import app.core.MessagingHelper;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

public final class AdManagerProvider implements Provider<AdManager> {
  private final DatabaseModule component;

  /**
   * Untyped provider. get() casts its value to MessagingHelper, so it must yield that type.
   */
  private final Provider provider;

  public AdManagerProvider(DatabaseModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static AdManagerProvider create(DatabaseModule component, Provider provider) {
    return new AdManagerProvider(component, provider);
  }

  public static AdManager provide(DatabaseModule component, MessagingHelper subscription) {
    return ProviderChecks.checkProvidesReturn(component.provideAdManager(subscription));
  }

  @Override
  public AdManager get() {
    return provide(component, (MessagingHelper) provider.get());
  }
}
