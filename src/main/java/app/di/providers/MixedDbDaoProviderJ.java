/*
 * Links a MixedDatabase provider to AppModule's PreviewEntryDao factory. get() resolves the
 * database first and passes it to the static provide(). That method calls the module and returns
 * the value through ProviderChecks.checkProvidesReturn.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.PreviewEntryDao;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies PreviewEntryDao through AppModule.providePreviewEntryDao. This class keeps no instance, so
 * each get() reaches the module.
 */
public final class MixedDbDaoProviderJ implements Provider<PreviewEntryDao> {
  private final AppModule component;

  /**
   * Raw provider. Its value is cast to MixedDatabase in get(), so any other type fails with a
   * ClassCastException.
   */
  private final Provider provider;

  public MixedDbDaoProviderJ(AppModule component, Provider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderJ create(AppModule component, Provider provider) {
    return new MixedDbDaoProviderJ(component, provider);
  }

  public static PreviewEntryDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.providePreviewEntryDao(db));
  }

  @Override
  public PreviewEntryDao get() {
    return provide(component, (MixedDatabase) provider.get());
  }
}
