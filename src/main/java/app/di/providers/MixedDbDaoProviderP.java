package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.SpamFilterDao;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies SpamFilterDao through AppModule.provideMixedDao6. This class holds no instance, so each
 * get() reaches the module.
 */
public final class MixedDbDaoProviderP implements InstanceProvider<SpamFilterDao> {
  private final AppModule component;

  private final InstanceProvider provider;

  public MixedDbDaoProviderP(AppModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderP create(AppModule component, InstanceProvider provider) {
    return new MixedDbDaoProviderP(component, provider);
  }

  public static SpamFilterDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideMixedDao6(db));
  }

  @Override
  public SpamFilterDao get() {
    // The untyped provider must yield a MixedDatabase, or this cast throws ClassCastException.
    return provide(component, (MixedDatabase) provider.get());
  }
}
