/*
 * Ordered, duplicate-free group of Notifier changes: of copies the list into a LinkedHashSet, so
 * repeats of an equal notifier collapse into the first while order is kept for SectionedAdapter to
 * replay.
 */
package sections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class NotifyResult {
  private final LinkedHashSet<Notifier> notifiers;

  public static NotifyResult of(List<Notifier> notifiers) {
    return new NotifyResult(new LinkedHashSet<>(notifiers));
  }

  public static NotifyResult ofSingle(Notifier notifier) {
    return of(Collections.singletonList(notifier));
  }

  private NotifyResult(LinkedHashSet<Notifier> notifiers) {
    this.notifiers = notifiers;
  }

  /**
   * Returns the internal set itself, so changes made through it alter this result.
   */
  public Set<Notifier> getNotifiers() {
    return notifiers;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NotifyResult that = (NotifyResult) o;

    return notifiers.equals(that.notifiers);
  }

  @Override
  public int hashCode() {
    return notifiers.hashCode();
  }

  @Override
  public String toString() {
    return "NotifyResult{" +
            "notifiers=" + notifiers +
            '}';
  }
}
