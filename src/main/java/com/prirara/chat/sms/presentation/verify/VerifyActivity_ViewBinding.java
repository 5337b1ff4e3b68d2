package com.prirara.chat.sms.presentation.verify;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;
import com.rilixtech.CountryCodePicker;

public class VerifyActivity_ViewBinding extends BaseActivityBase_ViewBinding {
    private VerifyActivity target;

    public VerifyActivity_ViewBinding(VerifyActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mContentView = Utils.findRequiredViewAsType(source, 2131362183, "field 'mContentView'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, 2131363007, "field 'mProgressBar'", ProgressBar.class);
        target.mVerifyLabel = Utils.findRequiredViewAsType(source, 2131363436, "field 'mVerifyLabel'", TextView.class);
        target.mVerifyNow = Utils.findRequiredViewAsType(source, 2131363438, "field 'mVerifyNow'", Button.class);
        target.richText = Utils.findRequiredViewAsType(source, 2131363059, "field 'richText'", TextView.class);
        target.mEditPhoneNumber = Utils.findRequiredViewAsType(source, 2131362306, "field 'mEditPhoneNumber'", EditText.class);
        target.mTickImage = Utils.findRequiredViewAsType(source, 2131363326, "field 'mTickImage'", ImageView.class);
        target.mCountryCodePicker = Utils.findRequiredViewAsType(source, 2131362199, "field 'mCountryCodePicker'", CountryCodePicker.class);
    }
}
