// Stand-in for Instabug's com.instabug.library.core.plugin.Plugin: a feature module of the SDK
// (bug reporting, surveys ...) with its state. Instabug is not served.
package com.instabug.library.core.plugin;

public abstract class Plugin {
    private volatile int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
