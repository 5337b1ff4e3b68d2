package app.emoji.picker;

/**
 * Wraps a name so that items can be sorted by it.
 */
public class SortableName implements Comparable {
    private String text;

    public SortableName(String text) {
        this.text = text;
    }

    public int compareText(SortableName otherObject) {
        if (text == null || otherObject.text == null) {
            return 0;
        }
        // Lexicographic, case-sensitive String order; a null text makes every comparison return 0.
        return text.compareTo(otherObject.text);
    }

    public String getText() {
        return text;
    }

    @Override
    public int compareTo(Object other) {
        // Arguments that are not SortableName throw ClassCastException.
        return compareText((SortableName) other);
    }
}
