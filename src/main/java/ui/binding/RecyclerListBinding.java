/*
 * Binds a list screen whose FrameLayout root holds a RecyclerView, an empty-state text and a
 * progress bar. inflate builds the layout unattached and passes it to bind, which checks three
 * children by ID; the root itself serves as both rootView and emptyContainer.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerListBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;
    /**
     * Same FrameLayout as rootView, so changing its visibility or children affects the whole root.
     */
    public final FrameLayout emptyContainer;
    public final AppCompatTextView emptyText;
    public final ProgressBar progressBar;

    private RecyclerListBinding(FrameLayout frameLayout,
                                RecyclerView recyclerView,
                                FrameLayout frameLayout2,
                                AppCompatTextView appCompatTextView,
                                ProgressBar progressBar) {
        this.rootView = frameLayout;
        this.recyclerView = recyclerView;
        this.emptyContainer = frameLayout2;
        this.emptyText = appCompatTextView;
        this.progressBar = progressBar;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static RecyclerListBinding bind(View view) {
        // i tracks the ID being checked so the throw below names the missing one.
        int i = R.id.recycler_view;
        RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildById(view, R.id.recycler_view);
        if (recyclerView != null) {
            // Cast after the RecyclerView is found, so a wrong root type throws ClassCastException
            // only when recycler_view exists.
            FrameLayout frameLayout = (FrameLayout) view;
            i = R.id.empty_text;
            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewFinder.findChildById(view, R.id.empty_text);
            if (appCompatTextView != null) {
                // Found under the list_progress_bar ID.
                i = R.id.list_progress_bar;
                ProgressBar progressBar = (ProgressBar) ViewFinder.findChildById(view, R.id.list_progress_bar);
                if (progressBar != null) {
                    return new RecyclerListBinding(frameLayout,
                            recyclerView,
                            frameLayout,
                            appCompatTextView,
                            progressBar);
                }
            }
        }
        // Any failed lookup ends here with the resource name of the first missing ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static RecyclerListBinding inflate(LayoutInflater layoutInflater,
                                              ViewGroup viewGroup,
                                              boolean attachToParent) {
        // The parent supplies layout params only; attachment follows below, and true with a null
        // parent throws in addView.
        View inflate = layoutInflater.inflate(R.layout.recycler_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
