/*
 * Activity shell with a themed toolbar: getLayoutResId supplies the shell layout, and
 * inflateContent sets up the toolbar, inflates the subclass content layout into a stub, then calls
 * onContentInflated.
 */
package ui.base;

import android.view.ViewStub;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import com.instabug.library.R;

import settings.SettingsManager;

public abstract class ToolbarActivity extends BaseActivity {

    protected Toolbar toolbar;

    @LayoutRes
    protected abstract int getContentLayoutId();

    protected abstract void onContentInflated();

    private void setupToolbar() {
        toolbar = findViewById(R.id.instabug_toolbar);

        if (toolbar != null) {
            toolbar.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The navigation icon is a close glyph, replacing the default up arrow.
            toolbar.setNavigationIcon(R.drawable.ibg_core_ic_close);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.instabug_toolbar_activity;
    }

    @Override
    protected void inflateContent() {
        setupToolbar();
        ViewStub contentStub = findViewById(R.id.instabug_content);
        // A ViewStub inflates only once, so inflateContent must not run twice on the same layout.
        contentStub.setLayoutResource(getContentLayoutId());
        contentStub.inflate();
        onContentInflated();
    }
}
