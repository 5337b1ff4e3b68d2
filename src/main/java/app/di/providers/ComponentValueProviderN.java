package app.di.providers;

import app.core.AppPreferences;
import inject.internal.ProviderChecks;

import inject.InstanceProvider;

/**
 * Supplies AppPreferences by calling AppModule.provideScheduler on every get(). This class caches
 * nothing.
 */
public final class ComponentValueProviderN implements InstanceProvider<AppPreferences> {
  private final AppModule component;

  public ComponentValueProviderN(AppModule component) {
    this.component = component;
  }

  public static ComponentValueProviderN create(AppModule component) {
    return new ComponentValueProviderN(component);
  }

  public static AppPreferences provide(AppModule component) {
    return ProviderChecks.checkProvidesReturn(component.provideScheduler());
  }

  @Override
  public AppPreferences get() {
    return provide(component);
  }
}
