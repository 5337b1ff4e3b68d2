/*
 * Links a MixedDatabase provider to AppModule's SpamFilterDao factory. get() resolves the database
 * through the injected provider and delegates to the static provide(), which calls the module and
 * returns the value through ProviderChecks.checkProvidesReturn.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.SpamFilterDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies SpamFilterDao through AppModule.provideSpamFilterDao. This class holds no instance, so each
 * get() reaches the module.
 */
public final class MixedDbDaoProviderP implements Provider<SpamFilterDao> {
  private final AppModule component;

  /**
   * Raw provider. get() casts its result to MixedDatabase, so any other type throws a
   * ClassCastException there.
   */
  private final Provider provider;

  public MixedDbDaoProviderP(AppModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderP create(AppModule component, Provider provider) {
    return new MixedDbDaoProviderP(component, provider);
  }

  public static SpamFilterDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideSpamFilterDao(db));
  }

  @Override
  public SpamFilterDao get() {
    return provide(component, (MixedDatabase) provider.get());
  }
}
