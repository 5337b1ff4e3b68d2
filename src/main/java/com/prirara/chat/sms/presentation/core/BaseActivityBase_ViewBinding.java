/*
 * Binds the toolbar and content view that every BaseActivityBase shares, and clears both on
 * unbind. Subclass bindings call this constructor first.
 */
package com.prirara.chat.sms.presentation.core;

import com.prirara.chat.sms.R;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class BaseActivityBase_ViewBinding implements Unbinder {
   private BaseActivityBase target;

   public BaseActivityBase_ViewBinding(BaseActivityBase target, View view) {
      this.target = target;
      // Optional lookup, so mToolbar is null on screens whose layout has no toolbar.
      target.mToolbar = Utils.findOptionalViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
      // A plain findViewById with no type check; it yields null when the layout has no content id.
      target.mContentView = view.findViewById(R.id.content);
   }

   @Override
   public void unbind() {
      BaseActivityBase target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.mToolbar = null;
      target.mContentView = null;
   }

}
