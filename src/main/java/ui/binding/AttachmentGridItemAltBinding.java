/*
 * Wraps the alternate attachment grid item layout, whose root is itself an AttachmentGridItemView
 * with no children looked up, so bind is just a null check and a cast. inflate creates the view
 * from its layout, optionally attaches it, and binds it; getRoot returns that same view.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.chat.sms.presentation.chat.mainactivity.attachment.view.AttachmentGridItemView;

public final class AttachmentGridItemAltBinding {
    private final AttachmentGridItemView rootView;

    private AttachmentGridItemAltBinding(AttachmentGridItemView attachmentGridItemView) {
        this.rootView = attachmentGridItemView;
    }

    public AttachmentGridItemView getRoot() {
        return this.rootView;
    }

    public static AttachmentGridItemAltBinding bind(View view) {
        if (view != null) {
            // A root of any other type throws ClassCastException here.
            return new AttachmentGridItemAltBinding((AttachmentGridItemView) view);
        }
        throw new NullPointerException("rootView");
    }

    public static AttachmentGridItemAltBinding inflate(LayoutInflater layoutInflater,
                                                       ViewGroup viewGroup,
                                                       boolean attachToParent) {
        // Inflating with attach false lets the parent supply layout params only; attaching is done
        // below on request, and true with a null parent throws in addView.
        View inflate = layoutInflater.inflate(R.layout.attachment_grid_item_alt, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
