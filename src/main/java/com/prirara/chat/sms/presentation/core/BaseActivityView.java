/*
 * Lists the calls a presenter can make on a base activity. These cover dismissing dialogs and the
 * keyboard, finishing the screen, querying connection and selection state, opening URIs, and
 * running work delayed, on idle or on the UI thread. Other calls send a message with JSON
 * metadata, set the result code and title, and toggle loading, progress, refresh and visibility
 * indicators.
 */
package com.prirara.chat.sms.presentation.core;

import app.messaging.DataMigrator;

import android.net.Uri;

import app.ads.Presenter;

import org.json.JSONObject;

public interface BaseActivityView {

    void dismissDialog();

    void finishView();

    DataMigrator getViewModel();

    void hideKeyboard();

    boolean isConnected();

    boolean isEmpty3();

    boolean isEnabled();

    boolean isSelectionActive();

    boolean isFullscreenFlag();

    void openUri(Uri uri, boolean newTask);

    void runDelayed(Runnable r, long delay);

    void runOnIdle(Runnable r);

    void sendPayload(String message, JSONObject meta);

    void setAnimated(boolean visible, boolean show, long delay);

    void setProgressVisible(boolean visible);

    void setRefreshing(boolean visible);

    void setResultCode(int code);

    void setTitle3(String title);

    void showLoading();

    void showMessage(int priority, String message);


    int getCount();

    Presenter getPresenter();

    void postToUiThread(Runnable r);

    void runOnUiThread2(Runnable r);

    void setVisibility2(int visibility);

    /**
     * Four conversation-level actions. The constants carry no fields, so code that uses them can
     * rely only on which constant it receives.
     */
    public enum ConversationAction {
        MARK_ALL_AS_READ,
        SHARE,
        DELETE,
        SEND;
    }


}
