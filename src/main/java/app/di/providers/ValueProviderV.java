/*
 * Supplies a MessagingHelper by calling AppModule.provideInAppSubscription on each get() and
 * returning the result after ProviderChecks.checkProvidesReturn. It takes no dependencies and
 * keeps no instance.
 */
package app.di.providers;

import app.core.MessagingHelper;
import inject.internal.ProviderChecks;

import javax.inject.Provider;

public final class ValueProviderV implements Provider<MessagingHelper> {
  private final AppModule component;

  public ValueProviderV(AppModule component) {
    this.component = component;
  }

  public static ValueProviderV create(AppModule component) {
    return new ValueProviderV(component);
  }

  public static MessagingHelper provide(AppModule component) {
    return ProviderChecks.checkProvidesReturn(component.provideInAppSubscription());
  }

  @Override
  public MessagingHelper get() {
    return provide(component);
  }
}
