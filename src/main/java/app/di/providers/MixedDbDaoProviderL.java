/*
 * Feeds a MixedDatabase from the injected provider into AppModule's RetryEntryDao factory. get()
 * resolves the database and delegates to the static provide(), which runs the module method and
 * returns the value through ProviderChecks.checkProvidesReturn.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.RetryEntryDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies RetryEntryDao through AppModule.provideRetryEntryDao. This class holds no instance, so each
 * get() reaches the module.
 */
public final class MixedDbDaoProviderL implements Provider<RetryEntryDao> {
  private final AppModule component;

  /**
   * Raw provider. get() casts what it yields to MixedDatabase, so any other type makes that cast
   * throw a ClassCastException.
   */
  private final Provider provider;

  public MixedDbDaoProviderL(AppModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderL create(AppModule component, Provider provider) {
    return new MixedDbDaoProviderL(component, provider);
  }

  public static RetryEntryDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideRetryEntryDao(db));
  }

  @Override
  public RetryEntryDao get() {
    return provide(component, (MixedDatabase) provider.get());
  }
}
