package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.PreviewEntryDao;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies PreviewEntryDao through AppModule.provideMixedDao2. This class keeps no instance, so
 * each get() reaches the module.
 */
public final class MixedDbDaoProviderJ implements InstanceProvider<PreviewEntryDao> {
  private final AppModule component;

  private final InstanceProvider provider;

  public MixedDbDaoProviderJ(AppModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderJ create(AppModule component, InstanceProvider provider) {
    return new MixedDbDaoProviderJ(component, provider);
  }

  public static PreviewEntryDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideMixedDao2(db));
  }

  @Override
  public PreviewEntryDao get() {
    // The untyped provider must yield a MixedDatabase, or this cast throws ClassCastException.
    return provide(component, (MixedDatabase) provider.get());
  }
}
