/*
 * Abstract subclass of BaseActivity that declares no members, so it only inherits.
 */
package app.ui.base;

import ui.base.BaseActivity;

public abstract class AppBaseActivity extends BaseActivity {
}
