/*
 * Provider that builds a new InsertMessageRepository from the Context given by the injected
 * provider on every get call. The static of and createRepository methods offer the same
 * construction without an instance.
 */
package app.messaging;

import javax.inject.Provider;


import android.content.Context;

public final class InsertMessageRepositoryFactory implements Provider {
  private final Provider<Context> contextProvider;

  public InsertMessageRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public InsertMessageRepository get() {
    return createRepository(contextProvider.get());
  }

  public static InsertMessageRepositoryFactory of(Provider<Context> contextProvider) {
    return new InsertMessageRepositoryFactory(contextProvider);
  }

  public static InsertMessageRepository createRepository(Context context) {
    return new InsertMessageRepository(context);
  }
}
