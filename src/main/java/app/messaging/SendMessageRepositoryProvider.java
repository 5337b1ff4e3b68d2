/*
 * Supplies SendMessageRepository instances from two raw providers. Each get() call pulls a Context
 * and a MessagesDataSource, casts them, and builds a new repository, so instances are never
 * shared. A provider that yields the wrong type fails with ClassCastException at get().
 */
package app.messaging;

import javax.inject.Provider;


import android.content.Context;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

public final class SendMessageRepositoryProvider implements Provider {
  private final Provider contextProvider;
  private final Provider dataSourceProvider;

  public SendMessageRepositoryProvider(Provider contextProvider,
      Provider dataSourceProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public SendMessageRepository get() {
    return newInstance((Context) contextProvider.get(), (MessagesDataSource) dataSourceProvider.get());
  }

  public static SendMessageRepositoryProvider create(
      Provider contextProvider,
      Provider dataSourceProvider) {
    return new SendMessageRepositoryProvider(contextProvider, dataSourceProvider);
  }

  /**
   * Builds the repository directly from already-resolved dependencies; get() calls this method.
   */
  public static SendMessageRepository newInstance(Context context, MessagesDataSource dataSource) {
    return new SendMessageRepository(context, dataSource);
  }
}
