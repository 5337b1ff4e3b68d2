/*
 * Lets an implementer report whether it may be dismissed now.
 */
package ui.base;

public interface Dismissible {
    boolean canDismiss();
}
