package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import app.dao.mixeddb.PendingMessageDao;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies PendingMessageDao through AppModule.provideMixedDao1. Nothing is cached here, so every
 * get() calls the module again.
 */
public final class MixedDbDaoProviderI implements InstanceProvider<PendingMessageDao> {
  private final AppModule component;

  private final InstanceProvider provider;

  public MixedDbDaoProviderI(AppModule component, InstanceProvider provider) {
    this.component = component;
    this.provider = provider;
  }

  public static MixedDbDaoProviderI create(AppModule component, InstanceProvider provider) {
    return new MixedDbDaoProviderI(component, provider);
  }

  public static PendingMessageDao provide(AppModule component, MixedDatabase db) {
    return ProviderChecks.checkProvidesReturn(component.provideMixedDao1(db));
  }

  @Override
  public PendingMessageDao get() {
    // The untyped provider is cast to MixedDatabase, and any other type fails here with
    // ClassCastException.
    return provide(component, (MixedDatabase) provider.get());
  }
}
