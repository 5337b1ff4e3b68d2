/*
 * A fixed set of four character categories. The private constructor makes these constants the only
 * instances, so they can be compared by identity, and toString gives each one's label.
 */
package app.core;

public class CharType {
    private String label;

    static final CharType WHITESPACE = new CharType("whitespace");
    static final CharType ALPHABETIC = new CharType("alphabetic");
    static final CharType NUMERIC = new CharType("numeric");
    static final CharType OTHER = new CharType("other");

    private CharType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
