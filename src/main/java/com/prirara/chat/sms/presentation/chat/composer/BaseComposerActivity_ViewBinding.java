package com.prirara.chat.sms.presentation.chat.composer;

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

/**
 * Binds the views shared by all composer screens. Subclass bindings call this constructor first,
 * so these fields are filled before theirs.
 */
public class BaseComposerActivity_ViewBinding extends BaseActivityBase_ViewBinding {
  private BaseComposerActivity target3;

  public BaseComposerActivity_ViewBinding(BaseComposerActivity target, View source) {
    super(target, source);

    this.target3 = target;

    // The quoted text in each call names the field on the left. Keep the two in step when renaming
    // a field.
    target.mMessagesList = Utils.findRequiredViewAsType(source, 2131362829, "field 'mMessagesList'", MessagesList.class);
    target.mSendDelayProgressBar = Utils.findRequiredViewAsType(source, 2131363121, "field 'mSendDelayProgressBar'", ProgressBar.class);
    target.mButton1 = Utils.findRequiredViewAsType(source, 2131362078, "field 'mButton1'", TextView.class);
    target.mButton2 = Utils.findRequiredViewAsType(source, 2131362079, "field 'mButton2'", TextView.class);
    target.mButton3 = Utils.findRequiredViewAsType(source, 2131362080, "field 'mButton3'", TextView.class);
    target.mButton4 = Utils.findRequiredViewAsType(source, 2131362081, "field 'mButton4'", TextView.class);
    target.mButton5 = Utils.findRequiredViewAsType(source, 2131362082, "field 'mButton5'", TextView.class);
    target.mButton6 = Utils.findRequiredViewAsType(source, 2131362083, "field 'mButton6'", TextView.class);
    target.mEmojiLyt = Utils.findRequiredViewAsType(source, 2131363169, "field 'mEmojiLyt'", LinearLayout.class);
    target.mInput = Utils.findRequiredViewAsType(source, 2131362553, "field 'mInput'", MessageInput.class);
    target.mInputLayout = Utils.findRequiredViewAsType(source, 2131362558, "field 'mInputLayout'", RelativeLayout.class);
    // These two calls, and mShadow in the subclasses, pass no view class, unlike the other
    // bindings.
    target.mSignatureSection = Utils.findRequiredView(source, 2131363150, "field 'mSignatureSection'");
    target.mSignatureTextLayout = Utils.findRequiredView(source, 2131363152, "field 'mSignatureTextLayout'");
    target.mSignatureText = Utils.findRequiredViewAsType(source, 2131363151, "field 'mSignatureText'", TextView.class);
    target.mSearchTab = Utils.findRequiredViewAsType(source, 2131363102, "field 'mSearchTab'", RelativeLayout.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, 2131363090, "field 'mSearchBar'", LinearLayout.class);
    target.fabSelectAll = Utils.findRequiredViewAsType(source, 2131362351, "field 'fabSelectAll'", ExtendedFloatingActionButton.class);
    target.fabArrowDown = Utils.findRequiredViewAsType(source, 2131362347, "field 'fabArrowDown'", FloatingActionButton.class);
    target.fabMedia = Utils.findRequiredViewAsType(source, 2131362350, "field 'fabMedia'", FloatingActionButton.class);
    target.fabArrowDownCounter = Utils.findRequiredViewAsType(source, 2131362346, "field 'fabArrowDownCounter'", ExtendedFloatingActionButton.class);
  }
}
