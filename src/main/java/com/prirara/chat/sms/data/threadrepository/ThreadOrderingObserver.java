package com.prirara.chat.sms.data.threadrepository;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;


import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.Iterator;
import java.util.List;


import app.core.Utils;
import app.utils.Logger;
import app.utils.MChatPreferences;

/**
 * Relays worker output to the outer emitter and drops placeholder threads. On error, it stops all
 * workers before passing the error on.
 */
class ThreadOrderingObserver implements Observer {

  final AndroidThreadRepository repository;
  final ObservableEmitter emitter;
  final List sources;

  ThreadOrderingObserver(AndroidThreadRepository repository,
      ObservableEmitter emitter, List sources) {
    super();
    this.repository = repository;
    this.emitter = emitter;
    this.sources = sources;
  }

  // Forwards real threads only; placeholders carry thread id -1
  public void emitThread(ThreadModel threadModel) {
    if (threadModel != null
        && threadModel.getThreadId() != -1L) {
      emitter.onNext(threadModel);
    }
  }

  @Override
  public void onComplete() {
    emitter.onComplete();
  }

  @Override
  public void onError(Throwable e) {
    Iterator workerIterator = sources.iterator();
    while (workerIterator.hasNext()) {
      AndroidThreadRepository.ConversationThreadsEmitter worker =
          (AndroidThreadRepository.ConversationThreadsEmitter) workerIterator
              .next();
      // Workers are cancelled first so they stop reading rows.
      worker.cancel();
    }

    // A failure while saving or forwarding the error is logged, so nothing is thrown out of
    // onError.
    try {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Thread ordering failed");
      MChatPreferences.getInstance(repository.getContext())
          .saveThrowableMessageS(e);
      emitter.onError(e);
    } catch (Exception exception) {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
          "Reporting thread ordering failure to observer failed");
    }
  }

  @Override
  public void onNext(Object object) {
    ThreadModel threadModel = (ThreadModel) object;
    emitThread(threadModel);
  }

  @Override
  public void onSubscribe(Disposable d) {
    Logger.markTimer("AndroidThreadsWorker onSubscribe");
  }
}
