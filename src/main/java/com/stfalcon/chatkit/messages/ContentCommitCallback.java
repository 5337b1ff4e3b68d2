/*
 * Handles rich content, such as images, that a keyboard commits into a MessageEditText. It takes
 * the content URI, or the link URI if there is none, and passes it to the edit text's
 * ContentSelectedListener. When read permission was granted and requested, the string first goes
 * through ColorUtils.getPlainText on a background thread, and the result is dispatched on the main
 * thread.
 */
package com.stfalcon.chatkit.messages;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;


import app.utils.ColorUtils;

class ContentCommitCallback implements InputConnectionCompat.OnCommitContentListener {
    final MessageEditText editText;

    ContentCommitCallback(MessageEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        boolean supported = false;
        // Permission is only requested on API 25 and up. On older devices supported stays false,
        // so the raw URI string is dispatched at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // flag 1: read permission for the content URI was granted
            if ((flags & 1) != 0) {
                try {
                    inputContentInfo.requestPermission();
                    supported = true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        // The content URI is preferred over the link URI. If both are null, the content stays null.
        String content = null;
        if(inputContentInfo!= null){
            if(inputContentInfo.getContentUri()!=null){
                content = inputContentInfo.getContentUri().toString();
            }else if(inputContentInfo.getLinkUri()!=null) {
                content = inputContentInfo.getLinkUri().toString();
            }
        }


        // An empty or missing URI returns false, which tells the keyboard the commit was not
        // accepted.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        if(!supported){
            dispatchContent(content);
            return true;
        }

        String finalContent = content;
        // The conversion runs on the computation scheduler, because subscribeOn applies wherever
        // it sits in the chain. The listener is called on the main thread. The method returns true
        // before this finishes.
        Single.fromCallable(() -> ColorUtils.getPlainText(editText.getContext(), finalContent))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe((content1, throwable) -> {

                    // If the callable fails or returns null, RxJava delivers a null value with a
                    // throwable. The original URI string is then dispatched instead, so the commit
                    // is not lost.
                    if (content1 != null){
                        dispatchContent(content1);
                    }else{
                        dispatchContent(finalContent);
                    }
                });

        return true;
    }

    /**
     * Does nothing when the edit text has no listener, for example after detach has cleared it.
     */
    private void dispatchContent(String content){
        if (MessageEditText.getContentSelectedListener(editText) != null && content != null) {
            MessageEditText.getContentSelectedListener(editText).onContentCommitted(content);
        }
    }
}
