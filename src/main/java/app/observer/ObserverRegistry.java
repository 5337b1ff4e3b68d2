/*
 * Tracks observers in an insertion-ordered set that add and remove maintain, and holds the
 * scheduled executor passed at construction. Null arguments to the constructor or to either method
 * are rejected by Kotlin's null checks, which throw.
 */
package app.observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class ObserverRegistry {

   private final ScheduledExecutorService executor;
   private final Set<Observer> observers;
   public static final Companion companion = new Companion();

   public interface Observer {
   }

   public static final class Companion {
      private Companion() {
      }
   }

   public ObserverRegistry(ScheduledExecutorService notificationExecutor) {
      Intrinsics.checkNotNullParameter(notificationExecutor, "notificationExecutor");
      this.executor = notificationExecutor;
      // A LinkedHashSet keeps registration order and stores an observer that is already present
      // only once.
      this.observers = new LinkedHashSet<>();
   }

   public void addObserver(Observer observer) {
      Intrinsics.checkNotNullParameter(observer, "observer");
      this.observers.add(observer);
   }

   public void removeObserver(Observer observer) {
      Intrinsics.checkNotNullParameter(observer, "observer");
      this.observers.remove(observer);
   }

}
