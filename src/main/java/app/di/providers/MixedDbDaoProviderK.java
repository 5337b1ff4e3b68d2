package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.RcsGroupDao;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies RcsGroupDao through AppModule.provideMixedDao3. Each get() calls the module again, with
 * no caching here.
 */
public final class MixedDbDaoProviderK implements InstanceProvider<RcsGroupDao> {
  private final AppModule component;

  private final InstanceProvider provider;

  public MixedDbDaoProviderK(AppModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderK create(AppModule component, InstanceProvider provider) {
    return new MixedDbDaoProviderK(component, provider);
  }

  public static RcsGroupDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideMixedDao3(db));
  }

  @Override
  public RcsGroupDao get() {
    // The untyped provider is cast to MixedDatabase, and any other type throws ClassCastException.
    return provide(component, (MixedDatabase) provider.get());
  }
}
