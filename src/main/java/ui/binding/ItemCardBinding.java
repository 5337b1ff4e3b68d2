/*
 * Binds the card item layout, a RelativeLayout root holding header, body, two columns, two icons,
 * a footer, a CardView and a text view. inflate builds it unattached and passes it to bind, which
 * checks all nine children by ID in a fixed chain and only then casts the root. The root is stored
 * twice, as rootView and as contentLayout.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class ItemCardBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout headerLayout;
    public final RelativeLayout bodyLayout;
    public final LinearLayout leftColumn;
    public final LinearLayout rightColumn;
    public final ImageView leftIcon;
    public final LinearLayout footerLayout;
    public final ImageView rightIcon;
    /**
     * Found under the sticky_header_frame_layout ID.
     */
    public final CardView card;
    /**
     * Found under the sticky_header_date_value ID.
     */
    public final TextView titleText;
    /**
     * Same object as rootView, since bind passes the root for both.
     */
    public final RelativeLayout contentLayout;

    private ItemCardBinding(RelativeLayout relativeLayout,
                            RelativeLayout relativeLayout2,
                            RelativeLayout relativeLayout3,
                            LinearLayout linearLayout,
                            LinearLayout linearLayout2,
                            ImageView imageView,
                            LinearLayout linearLayout3,
                            ImageView imageView2,
                            CardView cardView,
                            TextView textView,
                            RelativeLayout relativeLayout4) {
        this.rootView = relativeLayout;
        this.headerLayout = relativeLayout2;
        this.bodyLayout = relativeLayout3;
        this.leftColumn = linearLayout;
        this.rightColumn = linearLayout2;
        this.leftIcon = imageView;
        this.footerLayout = linearLayout3;
        this.rightIcon = imageView2;
        this.card = cardView;
        this.titleText = textView;
        this.contentLayout = relativeLayout4;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ItemCardBinding bind(View view) {
        // i tracks the ID under test; a null from any of the nine lookups skips the rest and
        // reaches the throw with that ID, e.g. a missing left_icon stops before footer_layout is
        // searched.
        int i = R.id.header_layout;
        RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.findChildById(view, R.id.header_layout);
        if (relativeLayout != null) {
            i = R.id.body_layout;
            RelativeLayout relativeLayout2 = (RelativeLayout) ViewFinder.findChildById(view, R.id.body_layout);
            if (relativeLayout2 != null) {
                i = R.id.left_column;
                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildById(view, R.id.left_column);
                if (linearLayout != null) {
                    i = R.id.right_column;
                    LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildById(view, R.id.right_column);
                    if (linearLayout2 != null) {
                        i = R.id.left_icon;
                        ImageView imageView = (ImageView) ViewFinder.findChildById(view, R.id.left_icon);
                        if (imageView != null) {
                            i = R.id.footer_layout;
                            LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findChildById(view, R.id.footer_layout);
                            if (linearLayout3 != null) {
                                i = R.id.right_icon;
                                ImageView imageView2 = (ImageView) ViewFinder.findChildById(view, R.id.right_icon);
                                if (imageView2 != null) {
                                    i = R.id.sticky_header_frame_layout;
                                    CardView cardView = (CardView) ViewFinder.findChildById(view, R.id.sticky_header_frame_layout);
                                    if (cardView != null) {
                                        i = R.id.sticky_header_date_value;
                                        TextView textView = (TextView) ViewFinder.findChildById(view, R.id.sticky_header_date_value);
                                        if (textView != null) {
                                            // Cast only after every child is found, so a root of
                                            // the wrong type gives ClassCastException rather than
                                            // the missing-ID message.
                                            RelativeLayout relativeLayout3 = (RelativeLayout) view;
                                            // Argument order matches the constructor: the first
                                            // two RelativeLayouts found become headerLayout and
                                            // bodyLayout, and the root fills both rootView and
                                            // contentLayout.
                                            return new ItemCardBinding(relativeLayout3,
                                                    relativeLayout,
                                                    relativeLayout2,
                                                    linearLayout,
                                                    linearLayout2,
                                                    imageView,
                                                    linearLayout3,
                                                    imageView2,
                                                    cardView,
                                                    textView,
                                                    relativeLayout3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check lands here, and the message names only the first missing ID even when
        // later ones are also absent.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ItemCardBinding inflate(LayoutInflater layoutInflater,
                                          ViewGroup viewGroup,
                                          boolean attachToParent) {
        // The parent is used only for layout params; attaching happens below when attachToParent
        // is true, and true with a null parent throws in addView.
        View inflate = layoutInflater.inflate(R.layout.item_card, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
