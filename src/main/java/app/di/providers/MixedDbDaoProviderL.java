package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.RetryEntryDao;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies RetryEntryDao through AppModule.provideMixedDao4. This class holds no instance, so each
 * get() reaches the module.
 */
public final class MixedDbDaoProviderL implements InstanceProvider<RetryEntryDao> {
  private final AppModule component;

  private final InstanceProvider provider;

  public MixedDbDaoProviderL(AppModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderL create(AppModule component, InstanceProvider provider) {
    return new MixedDbDaoProviderL(component, provider);
  }

  public static RetryEntryDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideMixedDao4(db));
  }

  @Override
  public RetryEntryDao get() {
    // The untyped provider must yield a MixedDatabase, or this cast throws ClassCastException.
    return provide(component, (MixedDatabase) provider.get());
  }
}
