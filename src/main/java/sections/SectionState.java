/*
 * Resolves data positions against a list of sections, kept in ascending subheader order, for
 * SectionedAdapter. rebuild derives the list from the SectionSource, and the lookup methods only
 * walk that list, so they reflect the last rebuild.
 */
package sections;

import java.util.ArrayList;
import java.util.List;

class SectionState {

  private final SectionSource source;
  private final List<Section> sections = new ArrayList<>();

  SectionState(final SectionSource source) {
    this.source = source;
  }

  int getSectionOffset(final int position) {
    int index = getSectionIndex(position);

    int offset = 0;
    for (int i = 0; i < index; i++) {
      offset += sections.get(i).getItemCount();
    }

    return offset;
  }

  /**
   * Subtracts the index+1 subheaders up to position and adds back the items of collapsed earlier
   * sections; position 5 with subheaders 0, 2 and 4 gives 2.
   */
  int getPositionInSection(final int position) {
    int index = getSectionIndex(position);

    int positionInSection = position - (index + 1);

    for (int i = 0; i < index; i++) {
      Section section = sections.get(i);
      if (!section.isExpanded()) {
        positionInSection += section.getItemCount();
      }
    }

    return positionInSection;
  }

  /**
   * Returns the section whose subheader sits at position, else the last one before it, else 0;
   * with subheaders at 0, 2 and 4, position 3 gives 1.
   */
  int getSectionIndex(final int position) {
    int index = 0;

    for (int i = 0; i < sections.size(); i++) {
      final Section section = sections.get(i);
      if (position == section.getSubheaderPosition()) {
        return i;
      } else if (position > section.getSubheaderPosition()) {
        index = i;
      }
    }

    return index;
  }

  boolean isSubheaderPosition(final int position) {
    if (!source.isHeaderEnabled()) {
      return false;
    }

    for (Section section : sections) {
      if (section.getSubheaderPosition() == position) {
        return true;
      }
    }
    return false;
  }

  void rebuild() {
    sections.clear();

    if (source.getSectionCount() == 0) {
      return;
    }

    sections.add(new Section(0));

    int remainingSectionCount = source.getSectionCount();

    // Each source section becomes one item; when section i-1 is collapsed no subheader opens for
    // i, and its item joins the previous section. Three sections, all expanded, give subheaders 0,
    // 2 and 4 with one item each; with the first collapsed, subheaders 0 and 3 hold 2 items and 1.
    for (int i = 1; i < source.getSectionCount(); i++) {
      if (!source.isSectionExpanded(i - 1)) continue;

      Section section = new Section(getSections().size() + i);

      Section lastSection = lastSection();
      int difference = section.getSubheaderPosition() - lastSection.getSubheaderPosition() - 1;
      lastSection.setItemCount(difference);
      sections.add(section);

      remainingSectionCount -= difference;
    }

    lastSection().setItemCount(remainingSectionCount);
  }

  NotifyResult rebuildAndNotify() {
    rebuild();
    return NotifyResult.ofSingle(Notifier.createAllDataChanged());
  }

  void clear2() {
    getSections().clear();
  }

  int getCount() {
    int count = 0;
    // Each section adds a subheader row when headers are on, plus its items when it is expanded.
    for (Section section : sections) {
      if (source.isHeaderEnabled()) count += 1;
      if (section.isExpanded()) count += section.getItemCount();
    }

    return count;
  }

  private Section lastSection() {
    return sections.get(sections.size() - 1);
  }

  List<Section> getSections() {
    return sections;
  }
}
