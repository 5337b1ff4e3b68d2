/*
 * Supplies an AdEntryDao through DatabaseModule.provideAdSettingsDao. get() resolves an
 * AdsDatabase from the injected provider, passes it to that module method, and returns the result
 * after ProviderChecks.checkProvidesReturn. No instance is kept between calls.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.AdsDatabase;

import app.ads.dao.AdEntryDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

public final class AdsDbDaoProviderB implements Provider<AdEntryDao> {
  private final DatabaseModule component;

  /**
   * Untyped provider. get() casts what it returns to AdsDatabase, so it must yield that type.
   */
  private final Provider provider;

  public AdsDbDaoProviderB(DatabaseModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static AdsDbDaoProviderB create(DatabaseModule component, Provider provider) {
    return new AdsDbDaoProviderB(component, provider);
  }

  /**
   * Static form for callers that already hold the database; get() uses it too.
   */
  public static AdEntryDao provide(DatabaseModule component, AdsDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideAdSettingsDao(db));
  }

  @Override
  public AdEntryDao get() {
    return provide(component, (AdsDatabase) provider.get());
  }
}
