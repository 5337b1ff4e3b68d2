package prefs;

import android.content.Context;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contact names by lookup key, read from the contacts on first use and kept for the process.
 */
public final class ContactCache {

    private static final ContactCache INSTANCE = new ContactCache();

    private final Map<String, String> names = new ConcurrentHashMap<>();

    private ContactCache() {
    }

    public static ContactCache getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the contact owning the number; null when there is none.
     */
    public String getContactName(String lookupKey) {
        if (lookupKey == null) {
            return null;
        }
        String name = names.get(lookupKey);
        if (name == null) {
            Context context = AndroidApplicationBase.getAppContext();
            String[] details = context == null ? new String[0] : BaseThreadRepository.getContactDetails(context, lookupKey);
            if (details.length > 0 && details[0] != null) {
                name = details[0];
                names.put(lookupKey, name);
            }
        }
        return name;
    }
}
