package app.di.providers;

import config.AppPreferences;

import app.chat.tasks.MediaMessagesUseCase;

import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for MediaMessagesUseCase built through ChatFactories.createMessageListPresenter. Each
 * get() builds a new instance.
 */
public final class ChatModule2 implements a_2 {
  private final ChatFactories module;
  private final a_2 viewProvider;
  private final a_2 repositoryProvider;
  private final a_2 sourceProvider;

  public ChatModule2(
      ChatFactories module,
      a_2 viewProvider,
      a_2 repositoryProvider,
      a_2 sourceProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.repositoryProvider = repositoryProvider;
    this.sourceProvider = sourceProvider;
  }

  public static ChatModule2 create(
      ChatFactories module,
      a_2 viewProvider,
      a_2 repositoryProvider,
      a_2 sourceProvider) {
    return new ChatModule2(module, viewProvider, repositoryProvider, sourceProvider);
  }

  /**
   * The created object passes through b_2.d before the cast back to MediaMessagesUseCase.
   */
  public static MediaMessagesUseCase provideMessageListPresenter(
      ChatFactories instance,
      AppPreferences viewReference,
      ChatRepository repository,
      MessagesDataSource dataSource) {
    return (MediaMessagesUseCase) b_2.d(
        instance.createMessageListPresenter(viewReference, repository, dataSource));
  }

  /**
   * Each call pulls fresh values from all three providers. A provider of the wrong type fails with
   * ClassCastException here, not at construction.
   */
  @Override
  public MediaMessagesUseCase get() {
    return provideMessageListPresenter(
        module,
        (AppPreferences) viewProvider.get(),
        (ChatRepository) repositoryProvider.get(),
        (MessagesDataSource) sourceProvider.get());
  }
}
