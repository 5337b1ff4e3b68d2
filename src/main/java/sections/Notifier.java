/*
 * Immutable description of one adapter change, holding a ChangeType, a start position and an item
 * count that SectionedAdapter maps to a RecyclerView notify call. Only the all-data-changed kind
 * can be created here. Value equality over all three fields lets the set in NotifyResult drop
 * duplicates.
 */
package sections;

class Notifier {

  private final ChangeType type;
  private final int positionStart;
  private final int itemCount;

  public static Notifier createAllDataChanged() {
    // Start and count are 0 because notifyDataSetChanged takes no range.
    return create(ChangeType.ALL_DATA_CHANGED, 0, 0);
  }

  private static Notifier create(ChangeType type, int positionStart, int itemCount) {
    return new Notifier(type, positionStart, itemCount);
  }

  private Notifier(ChangeType type, int positionStart, int itemCount) {
    this.type = type;
    this.positionStart = positionStart;
    this.itemCount = itemCount;
  }

  public int getItemCount() {
    return itemCount;
  }

  public int getPositionStart() {
    return positionStart;
  }

  public ChangeType getType() {
    return type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Notifier notifier = (Notifier) o;

    if (positionStart != notifier.positionStart) return false;
    if (itemCount != notifier.itemCount) return false;
    return type == notifier.type;
  }

  @Override
  public int hashCode() {
    int result = type.hashCode();
    result = 31 * result + positionStart;
    result = 31 * result + itemCount;
    return result;
  }

  @Override
  public String toString() {
    return "Notifier{" +
            "type=" + type +
            ", positionStart=" + positionStart +
            ", itemCount=" + itemCount +
            '}';
  }

  enum ChangeType {
    ALL_DATA_CHANGED,
    CHANGED,
    INSERTED,
    REMOVED
  }
}
