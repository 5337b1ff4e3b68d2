/*
 * Fills the view fields of a composer activity from an inflated layout: the parent binding runs
 * first, then each listed field is looked up by its resource id and cast to the declared widget
 * type. Subclass bindings for the chat screens call this constructor before binding their own
 * fields, so the composer fields are set before any screen-specific ones. Lookups use
 * ButterKnife's required-view helpers, which throw when an id is absent from the source, with the
 * quoted field description in the message, so the layout passed in must contain every id listed.
 */
package com.prirara.chat.sms.presentation.chat.composer;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public class BaseComposerActivity_ViewBinding extends BaseActivityBase_ViewBinding {
  /**
   * Reference to the activity whose fields this binding assigned.
   */
  private BaseComposerActivity target3;

  public BaseComposerActivity_ViewBinding(BaseComposerActivity target, View source) {
    // Base activity fields are bound first; every assignment below writes straight into
    // non-private fields of the target.
    super(target, source);

    this.target3 = target;

    // Each lookup also casts, so an id whose view is not of the named class fails here rather than
    // at first use.
    target.mMessagesList = Utils.findRequiredViewAsType(source, R.id.messages_list, "field 'mMessagesList'", MessagesList.class);
    target.mSendDelayProgressBar = Utils.findRequiredViewAsType(source, R.id.send_delay_progress_bar, "field 'mSendDelayProgressBar'", ProgressBar.class);
    target.mButton1 = Utils.findRequiredViewAsType(source, R.id.button1, "field 'mButton1'", TextView.class);
    target.mButton2 = Utils.findRequiredViewAsType(source, R.id.button2, "field 'mButton2'", TextView.class);
    target.mButton3 = Utils.findRequiredViewAsType(source, R.id.button3, "field 'mButton3'", TextView.class);
    target.mButton4 = Utils.findRequiredViewAsType(source, R.id.button4, "field 'mButton4'", TextView.class);
    target.mButton5 = Utils.findRequiredViewAsType(source, R.id.button5, "field 'mButton5'", TextView.class);
    target.mButton6 = Utils.findRequiredViewAsType(source, R.id.button6, "field 'mButton6'", TextView.class);
    target.mEmojiLyt = Utils.findRequiredViewAsType(source, R.id.emoji_lyt, "field 'mEmojiLyt'", LinearLayout.class);
    target.mInput = Utils.findRequiredViewAsType(source, R.id.input, "field 'mInput'", MessageInput.class);
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
    // These two are taken as plain View with no cast, so any widget type under these ids is
    // accepted.
    target.mSignatureSection = Utils.findRequiredView(source, R.id.signature_section, "field 'mSignatureSection'");
    target.mSignatureTextLayout = Utils.findRequiredView(source, R.id.signature_text_layout, "field 'mSignatureTextLayout'");
    target.mSignatureText = Utils.findRequiredViewAsType(source, R.id.signature_text, "field 'mSignatureText'", TextView.class);
    target.mSearchTab = Utils.findRequiredViewAsType(source, R.id.search_tab, "field 'mSearchTab'", RelativeLayout.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", LinearLayout.class);
    // Two floating buttons use the extended type and two the plain type; swapping one in the
    // layout without changing the class here breaks the cast.
    target.fabSelectAll = Utils.findRequiredViewAsType(source, R.id.fab_select_all, "field 'fabSelectAll'", ExtendedFloatingActionButton.class);
    target.fabArrowDown = Utils.findRequiredViewAsType(source, R.id.fab_arrow_down, "field 'fabArrowDown'", FloatingActionButton.class);
    target.fabMedia = Utils.findRequiredViewAsType(source, R.id.fab_media, "field 'fabMedia'", FloatingActionButton.class);
    target.fabArrowDownCounter = Utils.findRequiredViewAsType(source, R.id.fab_arrow_down_counter, "field 'fabArrowDownCounter'", ExtendedFloatingActionButton.class);
  }
}
