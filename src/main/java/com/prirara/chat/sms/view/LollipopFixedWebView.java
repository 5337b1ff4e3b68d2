/*
 * A WebView whose constructor passes its context through unwrapContext, which returns that context
 * unchanged.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressWarnings("unused")
public class LollipopFixedWebView extends WebView
{
    public LollipopFixedWebView(Context context, AttributeSet attrs)
    {
        super(unwrapContext(context), attrs);
    }

    private static Context unwrapContext(Context context)
    {
        return context;
    }
}
