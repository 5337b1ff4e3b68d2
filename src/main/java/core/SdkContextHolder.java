package core;

import android.content.Context;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * The context the feedback code works in: the app's.
 */
public final class SdkContextHolder {
    private static final SdkContextHolder instance = new SdkContextHolder();

    private SdkContextHolder() {
    }

    public static SdkContextHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return AndroidApplicationBase.getAppContext();
    }
}
