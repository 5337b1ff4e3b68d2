/*
 * Joins the presenter lifecycle contract with SettingSink's value accessors and adds no members of
 * its own.
 */
package app.ads;

public interface CombinedPresenter extends Presenter, SettingSink {
}
