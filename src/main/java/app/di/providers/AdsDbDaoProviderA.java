/*
 * Supplies an AdCategoryDao. get() first resolves an AdsDatabase through the injected provider,
 * then passes it to DatabaseModule.provideAdDao and returns the result after
 * ProviderChecks.checkProvidesReturn. Nothing is cached, so every get() repeats both steps.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.AdsDatabase;

import app.ads.dao.AdCategoryDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

public final class AdsDbDaoProviderA implements Provider<AdCategoryDao> {
  private final DatabaseModule component;

  /**
   * Untyped provider whose value get() casts to AdsDatabase; any other type makes the cast throw.
   */
  private final Provider provider;

  public AdsDbDaoProviderA(DatabaseModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static AdsDbDaoProviderA create(DatabaseModule component, Provider provider) {
    return new AdsDbDaoProviderA(component, provider);
  }

  /**
   * The static form lets callers that already hold the database skip the provider instance.
   */
  public static AdCategoryDao provide(DatabaseModule component, AdsDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideAdDao(db));
  }

  @Override
  public AdCategoryDao get() {
    return provide(component, (AdsDatabase) provider.get());
  }
}
