package com.stfalcon.chatkit.messages;

import Ch.w_2;

import O.d_2;
import O.e_2;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import ui.a_2;

import app.utils.ColorUtils;

/**
 * Turns committed content into a string and hands it to the edit text's ContentSelectedListener.
 */
class ContentCommitCallback implements d_2.c_2 {
    final MessageEditText editText;

    ContentCommitCallback(MessageEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean a(e_2 inputContentInfo, int flags, Bundle opts) {
        // Stays false below API 25 or when flag 1 is absent. In that case the raw string is
        // dispatched synchronously.
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // flag 1: read permission for the content URI was granted
            if ((flags & 1) != 0) {
                try {
                    inputContentInfo.d();
                    supported = true;
                } catch (Exception e) {
                    // If this call throws, the commit is rejected and nothing is dispatched.
                    return false;
                }
            }
        }
        // a() is preferred over c(). If both are null, the content stays null.
        String content = null;
        if(inputContentInfo!= null){
            if(inputContentInfo.a()!=null){
                content = inputContentInfo.a().toString();
            }else if(inputContentInfo.c()!=null) {
                content = inputContentInfo.c().toString();
            }
        }


        if (TextUtils.isEmpty(content)) {
            return false;
        }

        if(!supported){
            dispatchContent(content);
            return true;
        }

        String finalContent = content;
        // Returns true at once and dispatches later. If the converted text is null, the
        // unconverted string is sent instead.
        w_2.j(() -> ColorUtils.getPlainText(editText.getContext(), finalContent))
                .m(Eh.a_2.a())
                .s(a_2.a())
                .o((content1, throwable) -> {
                    if (content1 != null){
                        dispatchContent(content1);
                    }else{
                        dispatchContent(finalContent);
                    }
                });

        return true;
    }

    private void dispatchContent(String content){
        // Does nothing if the listener was cleared, for example by a detach before the async
        // result arrived.
        if (MessageEditText.getContentSelectedListener(editText) != null && content != null) {
            MessageEditText.getContentSelectedListener(editText).onContentCommitted(content);
        }
    }
}
