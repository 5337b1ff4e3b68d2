/*
 * Provider for MediaMessagesUseCase. Each get() pulls a Scheduler, a ChatRepository and a
 * MessagesDataSource from three injected Providers, casts them, and passes them with the stored
 * ChatFactories to createMessageListPresenter. Nothing is cached here, so each get() yields a new
 * object.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.tasks.MediaMessagesUseCase;

import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChatModule2 implements Provider {
  private final ChatFactories module;
  /**
   * Supplies the Scheduler; repositoryProvider supplies the ChatRepository and sourceProvider the
   * MessagesDataSource. Each raw value is cast in get(), so a Provider bound to another type fails
   * there with ClassCastException.
   */
  private final Provider viewProvider;
  private final Provider repositoryProvider;
  private final Provider sourceProvider;

  public ChatModule2(
      ChatFactories module,
      Provider viewProvider,
      Provider repositoryProvider,
      Provider sourceProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.repositoryProvider = repositoryProvider;
    this.sourceProvider = sourceProvider;
  }

  /**
   * Arguments are stored without checks; a null only fails once get() dereferences it.
   */
  public static ChatModule2 create(
      ChatFactories module,
      Provider viewProvider,
      Provider repositoryProvider,
      Provider sourceProvider) {
    return new ChatModule2(module, viewProvider, repositoryProvider, sourceProvider);
  }

  /**
   * The created object passes through Preconditions.checkNotNullFromProvides before the cast back to MediaMessagesUseCase.
   */
  public static MediaMessagesUseCase provideMessageListPresenter(
      ChatFactories instance,
      Scheduler viewReference,
      ChatRepository repository,
      MessagesDataSource dataSource) {
    // A null from the factory stops here with a NullPointerException, so callers never receive
    // null.
    return (MediaMessagesUseCase) Preconditions.checkNotNullFromProvides(
        instance.createMessageListPresenter(viewReference, repository, dataSource));
  }

  @Override
  public MediaMessagesUseCase get() {
    return provideMessageListPresenter(
        module,
        (Scheduler) viewProvider.get(),
        (ChatRepository) repositoryProvider.get(),
        (MessagesDataSource) sourceProvider.get());
  }
}
