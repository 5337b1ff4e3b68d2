package ui.binding;

import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.rilixtech.CountryCodePicker;

/**
 * View references for the country-code dialog layout; every child view listed here is required.
 */
public final class CountryCodeDialogBinding {
    private final FrameLayout rootView;
    public final CardView cardView;
    public final CountryCodePicker countryCodePicker;
    public final Button primaryButton;
    public final EditText inputField;
    public final Button secondaryButton;
    public final TextView messageText;

    private CountryCodeDialogBinding(FrameLayout frameLayout,
                                     CardView cardView,
                                     CountryCodePicker countryCodePicker,
                                     Button button,
                                     EditText editText,
                                     Button button2,
                                     TextView textView) {
        this.rootView = frameLayout;
        this.cardView = cardView;
        this.countryCodePicker = countryCodePicker;
        this.primaryButton = button;
        this.inputField = editText;
        this.secondaryButton = button2;
        this.messageText = textView;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Looks up each required child in a fixed order; the first missing one stops binding.
     */
    public static CountryCodeDialogBinding bind(View view) {
        // i always holds the ID being looked up, so the exception names the first missing view.
        int i = 2131361938;
        CardView cardView = (CardView) ViewFinder.findChildById(view, 2131361938);
        if (cardView != null) {
            i = 2131362199;
            CountryCodePicker countryCodePicker = (CountryCodePicker) ViewFinder.findChildById(view, 2131362199);
            if (countryCodePicker != null) {
                i = 2131362275;
                Button button = (Button) ViewFinder.findChildById(view, 2131362275);
                if (button != null) {
                    i = 2131362306;
                    EditText editText = (EditText) ViewFinder.findChildById(view, 2131362306);
                    if (editText != null) {
                        i = 2131363072;
                        Button button2 = (Button) ViewFinder.findChildById(view, 2131363072);
                        if (button2 != null) {
                            i = 2131363353;
                            TextView textView = (TextView) ViewFinder.findChildById(view, 2131363353);
                            if (textView != null) {
                                // The root itself must be a FrameLayout, otherwise this cast
                                // throws ClassCastException.
                                return new CountryCodeDialogBinding((FrameLayout) view,
                                        cardView,
                                        countryCodePicker,
                                        button,
                                        editText,
                                        button2,
                                        textView);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns ID i into a readable
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static CountryCodeDialogBinding inflate(LayoutInflater layoutInflater) {
        // With no parent, the inflated root gets no layout params from a container.
        return inflate(layoutInflater, null, false);
    }

    public static CountryCodeDialogBinding inflate(LayoutInflater layoutInflater,
                                                   ViewGroup viewGroup,
                                                   boolean attachToParent) {
        // Inflated unattached so the parent only supplies layout params; attaching is done
        // separately below.
        View inflate = layoutInflater.inflate(2131558428, viewGroup, false);
        // viewGroup must be non-null when attachToParent is true.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
