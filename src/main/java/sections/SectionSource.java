/*
 * Supplies SectionState with the header mode, the section count and per-section expansion.
 */
package sections;

interface SectionSource {

  boolean isHeaderEnabled();

  int getSectionCount();

  boolean isSectionExpanded(int subheaderPosition);

}
