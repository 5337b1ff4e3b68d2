/*
 * Connects a MixedDatabase provider to AppModule's SpamEntryDao factory. get() resolves the
 * database first, then the static provide() passes it to the module and returns the result after
 * ProviderChecks.checkProvidesReturn.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.SpamEntryDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies SpamEntryDao through AppModule.provideSpamEntryDao. Each get() calls the module again,
 * with no caching here.
 */
public final class MixedDbDaoProviderO implements Provider<SpamEntryDao> {
  private final AppModule component;

  /**
   * Untyped provider. Its value is cast to MixedDatabase in get(), so it must yield that type or
   * the cast fails.
   */
  private final Provider provider;

  public MixedDbDaoProviderO(AppModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderO create(AppModule component, Provider provider) {
    return new MixedDbDaoProviderO(component, provider);
  }

  public static SpamEntryDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideSpamEntryDao(db));
  }

  @Override
  public SpamEntryDao get() {
    return provide(component, (MixedDatabase) provider.get());
  }
}
