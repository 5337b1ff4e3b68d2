/*
 * Fragment base that fixes the layout to a toolbar shell and inflates the subclass content layout
 * into its stub. initViews wires the toolbar buttons and colours first, then inflates content,
 * runs initContent, sets the title and styles the view tree. The left button closes through
 * onBackPressed and the right button calls onExit, each after Startup.prepareForExit when an
 * activity is attached.
 */
package ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import chat.ChatActionListener;
import reporting.CrashReporter;
import util.Startup;
import util.ViewUtils;

import com.instabug.library.R;

public abstract class ToolbarFragment<P extends Presenter> extends HostFragment<P> {

    protected ImageButton leftButton;
    protected ImageButton rightButton;
    private TextView titleView;
    
    private View toolbarView;
    
    protected abstract void onExit();

    @NonNull
    protected abstract String getToolbarTitle();

    @LayoutRes
    protected abstract int getContentLayoutId();

    protected abstract void initContent(@NonNull View rootView, @Nullable Bundle savedInstanceState);

    // Notifies the presenter; always yields null.
    protected ChatActionListener refreshPresenter(){
        if(presenter != null){
            presenter.getPresenter();
        }
        return null;
    }

    private void onLeftButtonClick(View view){onCloseButtonClicked();}

    /**
     * Subclasses overriding this replace the left button's behaviour, since onLeftButtonClick only
     * forwards here.
     */
    protected void onCloseButtonClicked(){
        ComponentActivity activity = getActivity();

        if (activity != null) {
            Startup.prepareForExit(getActivity());
            activity.onBackPressed();
        } else {
            Log.w("ToolbarFragment", "onCloseButtonClicked can't be executed due to null getActivity() reference");
        }
    }

    private void onRightButtonClick(View view){
        if (getActivity() != null)
            Startup.prepareForExit(getActivity());
        // Runs even when detached; only the exit preparation needs an activity.
        onExit();
    }

    protected void setToolbarTitle(@Nullable String toolbarTitle) {
        // No-op before onCreateView and after onDestroyView, when rootView is null.
        if(rootView == null) return;
        TextView titleTextView = (TextView) findRootViewById(R.id.instabug_fragment_title);
        if(titleTextView != null){
            titleTextView.setText(toolbarTitle);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.instabug_fragment_toolbar;
    }

    @Override
    protected void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        setupToolbarViews();
        ViewStub contentStub = (ViewStub) findRootViewById(R.id.instabug_content);
        if(contentStub != null){
            // The stub is missing only if the shell layout lacks it; content is then not inflated
            // but initContent still runs.
            contentStub.setLayoutResource(getContentLayoutId());
            contentStub.inflate();
        }
        initContent(rootView, savedInstanceState);
        // Set after initContent, so the title getter may use state that initContent prepared.
        setToolbarTitle(getToolbarTitle());
        refreshPresenter();
        // Styling last covers views inflated from the content layout too.
        ViewUtils.styleView(rootView, null);
    }

    private void setupToolbarViews(){
        rightButton = (ImageButton) findRootViewById(R.id.instabug_btn_toolbar_right);
        toolbarView = findRootViewById(R.id.instabug_toolbar);
        titleView = (TextView) findRootViewById(R.id.instabug_fragment_title);
        
        if(rightButton != null)
            rightButton.setOnClickListener(this::onRightButtonClick);
        leftButton = (ImageButton) findRootViewById(R.id.instabug_btn_toolbar_left);
        if(leftButton != null){
            leftButton.setOnClickListener(this::onLeftButtonClick);
        }
        applyToolbarTheme();
    }
    
    private void applyToolbarTheme(){
        if(toolbarView != null)
            toolbarView.setBackgroundColor(CrashReporter.getPrimaryColor());
        refreshPresenter();
        ViewUtils.styleTextView(titleView, null);
    }
}
