package app.messaging;

import Si.a_2;

import android.content.Context;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

/**
 * Each get() builds a new repository from the current values of both providers.
 */
public final class SendMessageRepositoryProvider implements a_2 {
  private final a_2 contextProvider;
  private final a_2 dataSourceProvider;

  public SendMessageRepositoryProvider(a_2 contextProvider,
      a_2 dataSourceProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public SendMessageRepository get() {
    // If a provider returns an object of the wrong type, the cast throws ClassCastException.
    return newInstance((Context) contextProvider.get(), (MessagesDataSource) dataSourceProvider.get());
  }

  public static SendMessageRepositoryProvider create(
      a_2 contextProvider,
      a_2 dataSourceProvider) {
    return new SendMessageRepositoryProvider(contextProvider, dataSourceProvider);
  }

  public static SendMessageRepository newInstance(Context context, MessagesDataSource dataSource) {
    return new SendMessageRepository(context, dataSource);
  }
}
