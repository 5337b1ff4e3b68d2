/*
 * Stores the toggle in the boolean preference "key_manual_user_steps_enabled", which defaults to
 * false, through a Kotlin-style property delegate. setEnabled writes through that delegate,
 * passing this object and the reflected metadata of the "enabled" property.
 */
package app.cybetix;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import preferences.Prefs;

public final class CybeTixPrefs implements CybeTixToggle {

    // Metadata of the delegated "enabled" property, handed to the preference delegate
    static final KProperty[] delegates = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(CybeTixPrefs.class, "enabled", "getEnabled()Z", 0))};
    private final ReadWriteProperty enabledPref = Prefs.booleanPref("key_manual_user_steps_enabled", Boolean.FALSE);

    @Override
    public void setEnabled(boolean enabled) {
        this.enabledPref.setValue(this, delegates[0], enabled);
    }
}
