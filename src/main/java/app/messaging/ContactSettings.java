package app.messaging;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * Whether messages may be matched with the user's contacts: only while the app can read them.
 */
public final class ContactSettings {

    private static final ContactSettings INSTANCE = new ContactSettings();

    private ContactSettings() {
    }

    public static ContactSettings getInstance() {
        return INSTANCE;
    }

    public boolean isContactLookupEnabled() {
        Context context = AndroidApplicationBase.getAppContext();
        return context != null
                && context.checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }
}
