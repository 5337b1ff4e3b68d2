/*
 * Abstract base on the ez-vcard property type; it adds no members.
 */
package app.time;

import ezvcard.property.VCardProperty;

public abstract class VCardDateProperty extends VCardProperty {
}
