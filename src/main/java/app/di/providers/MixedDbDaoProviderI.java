/*
 * Bridges a MixedDatabase provider to AppModule's PendingMessageDao factory. get() first resolves
 * the database through the injected provider, then hands it to the static provide(). That method
 * runs the module method and returns its result through ProviderChecks.checkProvidesReturn.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.PendingMessageDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies PendingMessageDao through AppModule.providePendingMessageDao. Nothing is cached here, so every
 * get() calls the module again.
 */
public final class MixedDbDaoProviderI implements Provider<PendingMessageDao> {
  private final AppModule component;

  /**
   * Untyped provider. get() casts what it returns to MixedDatabase, so it must yield that type or
   * a ClassCastException is thrown.
   */
  private final Provider provider;

  public MixedDbDaoProviderI(AppModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderI create(AppModule component, Provider provider) {
    return new MixedDbDaoProviderI(component, provider);
  }

  public static PendingMessageDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.providePendingMessageDao(db));
  }

  @Override
  public PendingMessageDao get() {
    return provide(component, (MixedDatabase) provider.get());
  }
}
