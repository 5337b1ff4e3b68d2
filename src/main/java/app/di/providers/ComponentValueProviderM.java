/*
 * Supplies an EventBus by calling AppModule.provideJsonParser on each get() and passing the result
 * through ProviderChecks.checkProvidesReturn. It needs no other dependency and caches no instance.
 */
package app.di.providers;

import app.analytics.EventBus;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

public final class ComponentValueProviderM implements Provider<EventBus> {
  private final AppModule component;

  public ComponentValueProviderM(AppModule component) {
    this.component = component;
  }

  public static ComponentValueProviderM create(AppModule component) {
    return new ComponentValueProviderM(component);
  }

  public static EventBus provide(AppModule component) {
    return ProviderChecks.checkProvidesReturn(component.provideJsonParser());
  }

  @Override
  public EventBus get() {
    return provide(component);
  }
}
