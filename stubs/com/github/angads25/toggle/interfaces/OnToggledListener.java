/*
 * Small replacement for the toggle library (com.github.angads25:toggle, not served): told when a
 * switch is flipped.
 */
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.widget.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
