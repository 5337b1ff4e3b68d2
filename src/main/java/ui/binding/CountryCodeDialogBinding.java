/*
 * Binds the country code dialog layout, whose root is a FrameLayout, to typed fields for its card,
 * picker, two buttons, phone input and title text. inflate creates the layout and hands it to
 * bind, which looks up each required child by ID and fails at the first one absent. getRoot
 * returns the root frame.
 */
package ui.binding;

import com.prirara.chat.sms.R;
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

public final class CountryCodeDialogBinding {
    private final FrameLayout rootView;
    public final CardView cardView;
    public final CountryCodePicker countryCodePicker;
    /**
     * Backed by the dismiss_button ID; secondaryButton comes from secondary_button.
     */
    public final Button primaryButton;
    public final EditText inputField;
    public final Button secondaryButton;
    /**
     * Backed by the dialog_title ID; inputField is backed by edit_phone_number.
     */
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

    public static CountryCodeDialogBinding bind(View view) {
        // i always holds the ID being checked, so when a lookup returns null the nesting falls
        // through to the throw below with that ID; the six checks run in field order and stop at
        // the first miss.
        int i = R.id.card_view;
        CardView cardView = (CardView) ViewFinder.findChildById(view, R.id.card_view);
        if (cardView != null) {
            i = R.id.country_code_picker;
            CountryCodePicker countryCodePicker = (CountryCodePicker) ViewFinder.findChildById(view, R.id.country_code_picker);
            if (countryCodePicker != null) {
                i = R.id.dismiss_button;
                Button button = (Button) ViewFinder.findChildById(view, R.id.dismiss_button);
                if (button != null) {
                    i = R.id.edit_phone_number;
                    EditText editText = (EditText) ViewFinder.findChildById(view, R.id.edit_phone_number);
                    if (editText != null) {
                        i = R.id.secondary_button;
                        Button button2 = (Button) ViewFinder.findChildById(view, R.id.secondary_button);
                        if (button2 != null) {
                            i = R.id.dialog_title;
                            TextView textView = (TextView) ViewFinder.findChildById(view, R.id.dialog_title);
                            if (textView != null) {
                                // The root is cast last, so a root that is not a FrameLayout
                                // throws ClassCastException only after all six children are found.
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
        // getResourceName turns the int ID in i into its full resource name, so a missing picker
        // is reported by its country_code_picker entry.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static CountryCodeDialogBinding inflate(LayoutInflater layoutInflater) {
        // With no parent the layout gets no parent layout params and is never attached.
        return inflate(layoutInflater, null, false);
    }

    public static CountryCodeDialogBinding inflate(LayoutInflater layoutInflater,
                                                   ViewGroup viewGroup,
                                                   boolean attachToParent) {
        // attach is passed as false and done by hand below, so a true flag with a null parent
        // throws in addView.
        View inflate = layoutInflater.inflate(R.layout.country_code_dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
