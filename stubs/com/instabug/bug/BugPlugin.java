// Stand-in for Instabug's com.instabug.bug.BugPlugin: the bug reporting module. Instabug is not
// served.
package com.instabug.bug;

import com.instabug.library.core.plugin.Plugin;

public class BugPlugin extends Plugin {
}
