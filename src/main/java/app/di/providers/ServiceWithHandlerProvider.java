package app.di.providers;

import app.core.AppPreferences;
import app.service.ServiceProvider;
import inject.internal.ProviderChecks;
import inject.internal.ScopedProvider;
import verification.UpdateManager;

import inject.InstanceProvider;

/**
 * Builds UpdateManager through provideSomeRepository from AppPreferences and a ServiceProvider
 * scope. Every get() calls the module again.
 */
public final class ServiceWithHandlerProvider implements InstanceProvider<UpdateManager> {
  private final AppModule component;

  private final InstanceProvider dependencyProvider;

  private final InstanceProvider scopeProvider;

  public ServiceWithHandlerProvider(AppModule component, InstanceProvider dependencyProvider,
      InstanceProvider scopeProvider) {
    this.component = component;
    this.dependencyProvider = dependencyProvider;
    this.scopeProvider = scopeProvider;
  }

  public static ServiceWithHandlerProvider create(AppModule component, InstanceProvider dependencyProvider,
      InstanceProvider scopeProvider) {
    return new ServiceWithHandlerProvider(component, dependencyProvider, scopeProvider);
  }

  public static UpdateManager provide(AppModule component, AppPreferences dependency,
      ServiceProvider scope) {
    return ProviderChecks.checkProvidesReturn(component.provideSomeRepository(dependency, scope));
  }

  @Override
  public UpdateManager get() {
    // AppPreferences is resolved right away with get(). The scope provider is passed wrapped by
    // ScopedProvider.asLazy instead of being resolved here.
    return provide(component, (AppPreferences) dependencyProvider.get(), ScopedProvider.asLazy(scopeProvider));
  }
}
