/*
 * Adapts AppModule's Scheduler factory to the javax.inject.Provider interface. get() and the
 * static provide() return the same thing, and the static form takes the module directly without an
 * instance.
 */
package app.di.providers;

import io.reactivex.Scheduler;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

/**
 * Supplies Scheduler by calling AppModule.provideScheduler on every get(). This class caches
 * nothing.
 */
public final class ComponentValueProviderN implements Provider<Scheduler> {
  private final AppModule component;

  public ComponentValueProviderN(AppModule component) {
    this.component = component;
  }

  public static ComponentValueProviderN create(AppModule component) {
    return new ComponentValueProviderN(component);
  }

  public static Scheduler provide(AppModule component) {
    // The module's result passes through ProviderChecks.checkProvidesReturn before it is returned.
    return ProviderChecks.checkProvidesReturn(component.provideScheduler());
  }

  @Override
  public Scheduler get() {
    return provide(component);
  }
}
