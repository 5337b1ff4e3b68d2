/*
 * Base fragment that inflates a subclass layout, calls the presenter's getPresenter, then hands
 * the root view to initViews for setup; the view reference is dropped again in onDestroyView.
 * Localized and formatted strings are resolved with the locale that CrashReporter reports for the
 * current context.
 */
package ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import reporting.CrashReporter;
import util.LocaleUtils;

public abstract class HostFragment <P extends Presenter> extends Fragment implements Host {
    protected View rootView;
    public P presenter;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState);

    /**
     * Returns null before onCreateView has run and after onDestroyView has cleared rootView.
     */
    protected View findRootViewById(int viewId) {
        if(rootView == null) {
            return null;
        }
        return rootView.findViewById(viewId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        if(presenter != null){
            // The result is discarded; the call only happens when a presenter was assigned before
            // the view is created.
            presenter.getPresenter();
        }
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView=null;
        super.onDestroyView();
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    protected String getLocalizedString(int resId){
        return LocaleUtils.getString(CrashReporter.getLocale(getContext()), resId, getContext());
    }

    protected String getFormattedString (int resId, Object... param){
        return LocaleUtils.getFormattedString(CrashReporter.getLocale(getContext()), resId, getContext() ,param);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void finishHost() {
        // Does nothing when the fragment is detached from its activity.
        if(getActivity() != null)
            getActivity().finish();
    }
}
