/*
 * Connects the views in a ChatFloatingView's layout to that view's fields, and later clears them
 * again. The constructor looks up each layout id in the source view and assigns the result to the
 * matching field of the target. unbind nulls the same eighteen fields the constructor set. unbind
 * works only once per binding, because a second call throws.
 */
package com.prirara.chat.sms.view;

import binding.ViewFinder;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.prirara.chat.sms.R;
import com.stfalcon.chatkit.messages.MessagesList;

public class ChatFloatingView_ViewBinding implements Unbinder
{
    /**
     * Holds the target until unbind runs; null afterwards marks the binding as cleared.
     */
    private ChatFloatingView target;

    public ChatFloatingView_ViewBinding(ChatFloatingView target, View source)
    {
        this.target = target;
        
        // Each lookup passes the source view, the layout id and a label naming the target field;
        // most lookups also pass the view class the field expects.
        target.mToolbar = ViewFinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mMessagesList = ViewFinder.findRequiredViewAsType(source, R.id.messagesList, "field 'mMessagesList'", MessagesList.class);
        target.mAnswer1 = ViewFinder.findRequiredViewAsType(source, R.id.answer1, "field 'mAnswer1'", TextView.class);
        target.mAnswer2 = ViewFinder.findRequiredViewAsType(source, R.id.answer2, "field 'mAnswer2'", TextView.class);
        target.mAnswer3 = ViewFinder.findRequiredViewAsType(source, R.id.answer3, "field 'mAnswer3'", TextView.class);
        target.mReplyButton = ViewFinder.findRequiredViewAsType(source, R.id.reply, "field 'mReplyButton'", Button.class);
        target.mMarkAsReadButton = ViewFinder.findRequiredViewAsType(source, R.id.markAsRead, "field 'mMarkAsReadButton'", Button.class);
        target.mFastAnswerLyt = ViewFinder.findRequiredViewAsType(source, R.id.fastAnswerLyt, "field 'mFastAnswerLyt'", HorizontalScrollView.class);
        target.mContentView = ViewFinder.findRequiredViewAsType(source, R.id.contentView, "field 'mContentView'", RelativeLayout.class);
        target.mInputLayout = ViewFinder.findRequiredViewAsType(source, R.id.inputLayout, "field 'mInputLayout'", RelativeLayout.class);
        target.mShadowLayout = ViewFinder.findRequiredViewAsType(source, R.id.shadowLayout, "field 'mShadowLayout'", RelativeLayout.class);
        target.mAppBar = ViewFinder.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
        target.mReplyLyt = ViewFinder.findRequiredViewAsType(source, R.id.reply_lyt, "field 'mReplyLyt'", RelativeLayout.class);
        // mBackgroundView and mShadow are looked up without a class argument, unlike the other
        // fields.
        target.mBackgroundView = ViewFinder.findRequiredView(source, R.id.backgroundView, "field 'mBackgroundView'");
        target.mChatLayout = ViewFinder.findRequiredViewAsType(source, R.id.chat_layout, "field 'mChatLayout'", RelativeLayout.class);
        target.mExpandButton = ViewFinder.findRequiredViewAsType(source, R.id.expandButton, "field 'mExpandButton'", ImageButton.class);
        target.mShadow = ViewFinder.findRequiredView(source, R.id.shadow, "field 'mShadow'");
        target.mBackgroundImage = ViewFinder.findRequiredViewAsType(source, R.id.backgroundImage, "field 'mBackgroundImage'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        // The target is copied to a local first so the field can be cleared before the view fields
        // are nulled.
        ChatFloatingView target = this.target;
        if (target == null)
        {
            // A second unbind on the same binding ends here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields are nulled, so any later unbind call fails at
        // the null check above.
        this.target = null;

        // Nulls each view field set in the constructor, so the target no longer refers to these
        // views after unbind.
        target.mToolbar = null;
        target.mMessagesList = null;
        target.mAnswer1 = null;
        target.mAnswer2 = null;
        target.mAnswer3 = null;
        target.mReplyButton = null;
        target.mMarkAsReadButton = null;
        target.mFastAnswerLyt = null;
        target.mContentView = null;
        target.mInputLayout = null;
        target.mShadowLayout = null;
        target.mAppBar = null;
        target.mReplyLyt = null;
        target.mBackgroundView = null;
        target.mChatLayout = null;
        target.mExpandButton = null;
        target.mShadow = null;
        target.mBackgroundImage = null;
    }
}
