/*
 * Fills the view fields of a BrowserActivity from a given root view after the base binding has run
 * on the same target and source. Each field gets one lookup by resource id, and the description
 * string passed with it names the field being filled.
 */
package com.prirara.chat.sms.presentation.browser;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

public class BrowserActivity_ViewBinding extends BaseActivityBase_ViewBinding {
  /**
   * Reference to the activity being bound, assigned only in the constructor.
   */
  private BrowserActivity target;

  public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
    // Runs the base binding first, so the fields it sets are filled before the ones below.
    super(target, source);
    this.target = target;

    // Typed lookups pass the expected class, and the result is cast to the field's declared type.
    target.mWebView = (WebView) ViewFinder.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.mToolbar = (Toolbar) ViewFinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // These two fields are kept as plain View, so no type is requested and no cast is made.
    target.mShadow = ViewFinder.findRequiredView(source, R.id.mask, "field 'mShadow'");
    target.mBottomShadow = ViewFinder.findRequiredView(source, R.id.bottom_shadow, "field 'mBottomShadow'");
    target.mBackButton = (ImageButton) ViewFinder.findRequiredViewAsType(source, R.id.emoji_back_button, "field 'mBackButton'", ImageButton.class);
    target.mNextButton = (ImageButton) ViewFinder.findRequiredViewAsType(source, R.id.next_button, "field 'mNextButton'", ImageButton.class);
    target.mMoreButton = (ImageButton) ViewFinder.findRequiredViewAsType(source, R.id.more_button, "field 'mMoreButton'", ImageButton.class);
    target.mUrlInput = (EditText) ViewFinder.findRequiredViewAsType(source, R.id.url_input, "field 'mUrlInput'", EditText.class);
    target.mInputLayout = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
    target.mLeftIcons = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.left_icons, "field 'mLeftIcons'", RelativeLayout.class);
  }
}
