/*
 * Wraps the standard attachment grid item layout, whose root is an AttachmentGridItemView; bind
 * only null-checks and casts it, while inflate creates the view, optionally attaches it to the
 * parent and binds it.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.chat.sms.presentation.chat.mainactivity.attachment.view.AttachmentGridItemView;

public final class AttachmentGridItemBinding {
    private final AttachmentGridItemView rootView;

    private AttachmentGridItemBinding(AttachmentGridItemView attachmentGridItemView) {
        this.rootView = attachmentGridItemView;
    }

    public AttachmentGridItemView getRoot() {
        return this.rootView;
    }

    public static AttachmentGridItemBinding bind(View view) {
        if (view != null) {
            // A root of another type throws ClassCastException; a null view throws
            // NullPointerException naming rootView.
            return new AttachmentGridItemBinding((AttachmentGridItemView) view);
        }
        throw new NullPointerException("rootView");
    }

    public static AttachmentGridItemBinding inflate(LayoutInflater layoutInflater,
                                                    ViewGroup viewGroup,
                                                    boolean attachToParent) {
        // The parent only supplies layout params here; attachment happens below when requested,
        // and true with a null parent throws in addView.
        View inflate = layoutInflater.inflate(R.layout.attachment_grid_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
