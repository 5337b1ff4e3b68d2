package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.SpamEntryDao;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies SpamEntryDao through AppModule.provideMixedDao5. Each get() calls the module again,
 * with no caching here.
 */
public final class MixedDbDaoProviderO implements InstanceProvider<SpamEntryDao> {
  private final AppModule component;

  private final InstanceProvider provider;

  public MixedDbDaoProviderO(AppModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderO create(AppModule component, InstanceProvider provider) {
    return new MixedDbDaoProviderO(component, provider);
  }

  public static SpamEntryDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideMixedDao5(db));
  }

  @Override
  public SpamEntryDao get() {
    // The untyped provider is cast to MixedDatabase, and any other type throws ClassCastException.
    return provide(component, (MixedDatabase) provider.get());
  }
}
