/*
 * Mutable record of one section: the data position of its subheader, the number of items under it
 * and whether it is expanded. SectionState builds these, and only the item count changes after
 * construction.
 */
package sections;

class Section {

  private int subheaderPosition;
  private int itemCount;
  private boolean expanded;

  Section(int subheaderPosition) {
    // A new section starts empty and expanded; SectionState.rebuild sets its count once the next
    // subheader position is known.
    this(subheaderPosition, 0, true);
  }

  Section(int subheaderPosition, int itemCount, boolean expanded) {
    this.subheaderPosition = subheaderPosition;
    this.itemCount = itemCount;
    this.expanded = expanded;
  }

  int getItemCount() {
    return itemCount;
  }

  int getSubheaderPosition() {
    return subheaderPosition;
  }

  boolean isExpanded() {
    return expanded;
  }

  void setItemCount(int itemCount) {
    this.itemCount = itemCount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Section section = (Section) o;

    if (subheaderPosition != section.subheaderPosition) return false;
    if (itemCount != section.itemCount) return false;
    return expanded == section.expanded;
  }

  @Override
  public int hashCode() {
    int result = subheaderPosition;
    result = 31 * result + itemCount;
    result = 31 * result + (expanded ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Section{" +
            "subheaderPosition=" + subheaderPosition +
            ", itemCount=" + itemCount +
            ", isExpanded=" + expanded +
            '}';
  }
}
