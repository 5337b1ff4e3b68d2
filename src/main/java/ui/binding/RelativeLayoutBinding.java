/*
 * Binds a RelativeLayout root that contains one nested message block under the message_scroll ID.
 * bind casts the root, finds that child and delegates to MessageScrollBinding.bind, so the result
 * holds both levels; inflate builds the layout, optionally attaches it and binds it.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class RelativeLayoutBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout contentLayout;
    /**
     * Built from the message_scroll child, whose own required children are checked by
     * MessageScrollBinding.bind.
     */
    public final MessageScrollBinding contentBinding;

    private RelativeLayoutBinding(RelativeLayout relativeLayout,
                                  RelativeLayout relativeLayout2,
                                  MessageScrollBinding messageScrollBinding) {
        this.rootView = relativeLayout;
        this.contentLayout = relativeLayout2;
        this.contentBinding = messageScrollBinding;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static RelativeLayoutBinding bind(View view) {
        // Cast first, so a root that is not a RelativeLayout throws ClassCastException before any
        // lookup.
        RelativeLayout relativeLayout = (RelativeLayout) view;
        View contentView = ViewFinder.findChildById(view, R.id.message_scroll);
        if (contentView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.message_scroll)));
        }
        // The root fills both rootView and contentLayout; a missing child inside the nested block
        // throws from MessageScrollBinding.bind with that child's ID.
        return new RelativeLayoutBinding(relativeLayout,
                relativeLayout,
                MessageScrollBinding.bind(contentView));
    }

    public static RelativeLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static RelativeLayoutBinding inflate(LayoutInflater layoutInflater,
                                                ViewGroup viewGroup,
                                                boolean attachToParent) {
        // attach is false here and done by hand below; true with a null parent throws in addView.
        View inflate = layoutInflater.inflate(R.layout.relative_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
