/*
 * Supplies an AdsDatabase by calling DatabaseModule.provideAdsDatabase on every get() and passing
 * the result through ProviderChecks.checkProvidesReturn. No dependency is needed and nothing is
 * cached, so each call returns whatever the module hands back.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.AdsDatabase;

import inject.internal.ProviderChecks;

import javax.inject.Provider;

public final class AdsDatabaseProvider implements Provider<AdsDatabase> {
  private final DatabaseModule component;

  public AdsDatabaseProvider(DatabaseModule component) {
    this.component = component;
  }

  public static AdsDatabaseProvider create(DatabaseModule component) {
    return new AdsDatabaseProvider(component);
  }

  public static AdsDatabase provide(DatabaseModule component) {
    return ProviderChecks.checkProvidesReturn(component.provideAdsDatabase());
  }

  @Override
  public AdsDatabase get() {
    return provide(component);
  }
}
