/*
 * Connects a MixedDatabase provider to AppModule's RcsGroupDao factory. get() resolves the
 * database through the injected provider, then the static provide() calls the module with it and
 * returns the result after ProviderChecks.checkProvidesReturn.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.RcsGroupDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies RcsGroupDao through AppModule.provideRcsGroupDao. Each get() calls the module again, with
 * no caching here.
 */
public final class MixedDbDaoProviderK implements Provider<RcsGroupDao> {
  private final AppModule component;

  /**
   * Untyped provider. get() casts its result to MixedDatabase, so it has to supply that type or
   * the cast throws.
   */
  private final Provider provider;

  public MixedDbDaoProviderK(AppModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderK create(AppModule component, Provider provider) {
    return new MixedDbDaoProviderK(component, provider);
  }

  public static RcsGroupDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideRcsGroupDao(db));
  }

  @Override
  public RcsGroupDao get() {
    return provide(component, (MixedDatabase) provider.get());
  }
}
