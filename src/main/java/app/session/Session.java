/*
 * Represents an in-memory session identified by its start time, a random UUID string and a random
 * integer taken from a DataProvider. Companion.create builds a new session from a session event.
 * createDefault and copyDefault treat bits of a mask as flags to take a default or the source
 * session's value. Equality, hashing and toString use only those three values, and a concurrent
 * list of custom traces sits alongside them.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import locator.DefaultDataProvider;
import provider.DataProvider;
import util.IdUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import model.CustomTrace;

/**
 * Holds data relevant to a particular session.
 * This is the implementation used when the session is an "active", meaning in-memory session.
 */
public final class Session {
   private final String id;
   private final int randomId;
   private final StartTime startTime;
   /**
    * CopyOnWriteArrayList lets traces be added while others iterate over the list. copy builds a
    * new Session, so a copied session starts with an empty list.
    */
   private final List<CustomTrace> customTraces = new CopyOnWriteArrayList<>();

   public static final class Companion {
      /**
       * Bit 2 of mask replaces the passed provider with DefaultDataProvider's instance; marker is
       * ignored. For example, mask 2 ignores whatever provider was given.
       */
      public static Session createDefault(Companion companion, SessionEvents.SessionEvent event, DataProvider dataProvider, int mask, Object marker) {
         if ((mask & 2) != 0) {
            dataProvider = DefaultDataProvider.getInstance();
         }

         return companion.create(event, dataProvider);
      }

      private Companion() {
      }

      public final Session create(SessionEvents.SessionEvent event, DataProvider dataProvider) {
         Intrinsics.checkNotNullParameter(event, "event");
         Intrinsics.checkNotNullParameter(dataProvider, "dataProvider");
         StartTime.Companion companion = StartTime.companion;
         StartTime startTime = StartTime.Companion.create$default(companion, event, null, 2, null);
         String newSessionId = UUID.randomUUID().toString();
         Intrinsics.checkNotNullExpressionValue(newSessionId, "randomUUID().toString()");
         int newRandomId = dataProvider.getRandomId();
         return new Session(startTime, newSessionId, newRandomId);
      }
   }

   public static final Companion EMPTY_FACTORY = new Companion();

   private Session(StartTime startTime, String id, int randomId) {
      Intrinsics.checkNotNullParameter(startTime, "startTime");
      Intrinsics.checkNotNullParameter(id, "id");
      this.startTime = startTime;
      this.id = id;
      this.randomId = randomId;
   }

   /**
    * Bit 1 keeps the start time, bit 2 the id and bit 4 the random id. For example, mask 6 uses
    * the new startTime but keeps this session's id and randomId.
    */
   public static Session copyDefault(Session session, StartTime startTime, String id, int randomId, int mask, Object marker) {
      if ((mask & 1) != 0) {
         startTime = session.startTime;
      }

      if ((mask & 2) != 0) {
         id = session.id;
      }

      if ((mask & 4) != 0) {
         randomId = session.randomId;
      }

      return session.copy(startTime, id, randomId);
   }

   public final Session copy(StartTime startTime, String id, int randomId) {
      Intrinsics.checkNotNullParameter(startTime, "startTime");
      Intrinsics.checkNotNullParameter(id, "id");
      return new Session(startTime, id, randomId);
   }

   public final String getId() {
      return this.id;
   }

   public final int getRandomId() {
      return this.randomId;
   }

   public final StartTime getStartTime() {
      return this.startTime;
   }

   /**
    * The custom traces timed in this session; they are not part of its identity.
    */
   public final List<CustomTrace> getCustomTraces() {
      return this.customTraces;
   }

   /**
    * Compares start time, then id, then random id, and stops at the first difference.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if ( !(other instanceof Session) ) {
         return false;
      } else {
         Session otherSession = (Session)other;
         if ( !Intrinsics.areEqual(this.startTime, otherSession.startTime) ) {
            return false;
         } else if ( !Intrinsics.areEqual(this.id, otherSession.id) ) {
            return false;
         } else {
            return this.randomId == otherSession.randomId;
         }
      }
   }

   public int hashCode() {
      // Combines the three fields with the multiplier 31 so that equal sessions hash alike;
      // randomId is passed through IdUtils.hashRandomId.
      return (this.startTime.hashCode() * 31 + this.id.hashCode()) * 31 + IdUtils.hashRandomId(this.randomId);
   }

   public String toString() {
      // The random id is shown through IdUtils.formatRandomId rather than as the raw integer.
      String formattedId = IdUtils.formatRandomId(this.randomId);
      return "IBGInMemorySession(startTime=" + this.startTime + ", id=" + this.id + ", randomID=" + formattedId + ")";
   }
}
