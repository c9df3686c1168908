package net.valritor.video.base;

/**
 * Interface used to indicate a set of items are separated by sections
 */
public interface SectionIndexer {
    /**
     * Gets the sections.
     *
     * @return the sections
     */
    Object[] getSections();

    /**
     * Gets the position for section.
     *
     * @param sectionIndex the section index
     * @return the position for section
     */
    int getPositionForSection(int sectionIndex);

    /**
     * Gets the section for position.
     *
     * @param position the position
     * @return the section for position
     */
    int getSectionForPosition(int position);
}
