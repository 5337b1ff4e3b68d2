/*
 * Binds VerifyActivity's views. After the superclass binds its own views, it looks up each id in
 * the given source view and assigns the view to the matching field of the activity.
 * findRequiredViewAsType throws an exception that names the field when an id is missing or the
 * view has the wrong type. The activity_verify layout must therefore contain all eight ids.
 */
package com.prirara.chat.sms.presentation.verify;

import com.prirara.chat.sms.R;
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

    /**
     * ButterKnife.bind(this) in VerifyActivity.onCreate reaches this constructor with the
     * activity's window decor view as the source.
     */
    public VerifyActivity_ViewBinding(VerifyActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mVerifyLabel = Utils.findRequiredViewAsType(source, R.id.verify_label, "field 'mVerifyLabel'", TextView.class);
        target.mVerifyNow = Utils.findRequiredViewAsType(source, R.id.verify_now, "field 'mVerifyNow'", Button.class);
        target.richText = Utils.findRequiredViewAsType(source, R.id.rich_text, "field 'richText'", TextView.class);
        target.mEditPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'mEditPhoneNumber'", EditText.class);
        target.mTickImage = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'mTickImage'", ImageView.class);
        target.mCountryCodePicker = Utils.findRequiredViewAsType(source, R.id.country_code_picker, "field 'mCountryCodePicker'", CountryCodePicker.class);
    }
}
