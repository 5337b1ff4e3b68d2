/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.stfalcon.chatkit.dismissible.widget;

public abstract class DismissibleItemBase {
}
