package com.prirara.chat.sms.presentation.browser;

import binding.ViewFinder;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

/**
 * Sets BrowserActivity's view fields from the given source view, after the superclass has set the
 * inherited fields.
 */
public class BrowserActivity_ViewBinding extends BaseActivityBase_ViewBinding {
  private BrowserActivity target;

  public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup pairs an id with a string naming the field it fills; the cast matches that
    // field's declared type.
    target.mWebView = (WebView) ViewFinder.findRequiredViewAsType(source, 2131363464, "field 'mWebView'", WebView.class);
    target.mToolbar = (Toolbar) ViewFinder.findRequiredViewAsType(source, 2131363366, "field 'mToolbar'", Toolbar.class);
    // The two shadow fields take a plain View with no cast, so any view type fits there.
    target.mShadow = ViewFinder.findRequiredView(source, 2131363132, "field 'mShadow'");
    target.mBottomShadow = ViewFinder.findRequiredView(source, 2131362050, "field 'mBottomShadow'");
    target.mBackButton = (ImageButton) ViewFinder.findRequiredViewAsType(source, 2131362020, "field 'mBackButton'", ImageButton.class);
    target.mNextButton = (ImageButton) ViewFinder.findRequiredViewAsType(source, 2131362902, "field 'mNextButton'", ImageButton.class);
    target.mMoreButton = (ImageButton) ViewFinder.findRequiredViewAsType(source, 2131362855, "field 'mMoreButton'", ImageButton.class);
    target.mUrlInput = (EditText) ViewFinder.findRequiredViewAsType(source, 2131363428, "field 'mUrlInput'", EditText.class);
    target.mInputLayout = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131362558, "field 'mInputLayout'", RelativeLayout.class);
    target.mLeftIcons = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131362736, "field 'mLeftIcons'", RelativeLayout.class);
  }
}
