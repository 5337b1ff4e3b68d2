package app.di.providers;

import io.reactivex.Scheduler;
import dagger.Lazy;
import inject.internal.ProviderChecks;
import inject.internal.ScopedProvider;
import verification.UpdateManager;

import javax.inject.Provider;

/**
 * Builds UpdateManager through provideUpdateManager from the Scheduler and a lazily resolved
 * provider. Every get() calls the module again.
 */
public final class ServiceWithHandlerProvider implements Provider<UpdateManager> {
  private final AppModule component;

  private final Provider dependencyProvider;

  private final Provider scopeProvider;

  public ServiceWithHandlerProvider(AppModule component, Provider dependencyProvider,
      Provider scopeProvider) {
    this.component = component;
    this.dependencyProvider = dependencyProvider;
    this.scopeProvider = scopeProvider;
  }

  public static ServiceWithHandlerProvider create(AppModule component, Provider dependencyProvider,
      Provider scopeProvider) {
    return new ServiceWithHandlerProvider(component, dependencyProvider, scopeProvider);
  }

  public static UpdateManager provide(AppModule component, Scheduler dependency,
      Lazy scope) {
    return ProviderChecks.checkProvidesReturn(component.provideUpdateManager(dependency, scope));
  }

  @Override
  public UpdateManager get() {
    // Scheduler is resolved right away with get(). The scope provider is passed wrapped by
    // ScopedProvider.asLazy instead of being resolved here.
    return provide(component, (Scheduler) dependencyProvider.get(), ScopedProvider.asLazy(scopeProvider));
  }
}
