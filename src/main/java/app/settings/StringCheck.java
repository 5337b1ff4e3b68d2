/*
 * Declares one test that says whether a given string matches.
 */
package app.settings;

public interface StringCheck {
    boolean matches(String s);
}
