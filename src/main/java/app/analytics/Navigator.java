/*
 * Starts app screens and several system screens from an Activity. Most methods build an Intent,
 * add extras under string keys that the target screen must read back, and start it. Many use
 * startActivityForResult with a fixed request code, so the caller's onActivityResult can tell
 * which screen returned. Most do nothing when the activity is null, and many call
 * overridePendingTransition(0, 0) to skip the window animation. The system-screen and contact
 * methods try one intent and fall back to others when it cannot be resolved or throws, while dial
 * falls back to asking for the call permission.
 */
package app.analytics;

import app.messaging.AppServices;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.browser.BrowserActivity;
import com.prirara.chat.sms.presentation.chat.add_phone.AddPhoneNumberActivity;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.chatpreference.ChatPreferencesActivity;
import com.prirara.chat.sms.presentation.contacts.ContactsActivity;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;
import com.prirara.chat.sms.presentation.ringtone.RingtoneActivity;
import com.prirara.chat.sms.presentation.settings.SettingsActivity;
import com.prirara.chat.sms.presentation.verify.VerifyActivity;

import app.attachments.AttachmentPreviewDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

import app.core.AppConstants;
import app.core.StringUtils;

import app.ads.BaseSettingsActivity;

import app.utils.Logger;

public class Navigator {

    /**
     * From Android Q this goes through RoleManager and asks only when the SMS role exists on the
     * device and is not held yet; in the other cases nothing starts and no result comes back.
     * Older versions open the system change-default dialog for packageName. Both paths use request
     * code 1012, so one onActivityResult branch handles the answer.
     */
    public static void requestDefaultSmsRole(Activity activity, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            // check whether the role is available on this device
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {

                if (!roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                    // request the role
                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    activity.startActivityForResult(roleRequestIntent, 1012);
                }
            }
        } else {
            Intent changeDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            changeDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
            activity.startActivityForResult(changeDefault, 1012);
        }
    }

    public void openAddPhoneNumber(Activity activity) {
        if (activity != null) {
            Intent openAddPhoneNumberIntent = AddPhoneNumberActivity.createIntent(activity);
            activity.startActivity(openAddPhoneNumberIntent);
            // overridePendingTransition has to follow the start call directly to replace its
            // animation; (0, 0) means no enter or exit animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Both this and openBlockedContacts use ContactsActivity and differ only in the boolean extra
     * set; only this one waits for a result, under request code 1010.
     */
    public void openBlockContacts(Activity activity) {
        if (activity != null) {
            Intent openContactsIntent = ContactsActivity.createIntent(activity);
            openContactsIntent.putExtra("block_contacts", true);
            activity.startActivityForResult(openContactsIntent, 1010);
            activity.overridePendingTransition(0, 0);
        }
    }

    public void openBlockedContacts(Activity activity) {
        if (activity != null) {
            Intent blockedContactsIntent = ContactsActivity.createIntent(activity);
            blockedContactsIntent.putExtra("blocked_contacts", true);
            activity.startActivity(blockedContactsIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    public void openChat(Activity activity, long threadId, int searchedId, int inboxType,
                         boolean isFromChatThread, boolean fromDirectShare,
                         boolean openKeyboard, MessageModel draft,
                         boolean showMessagePreview, boolean landscapeKeyboard) {

        if (activity != null) {
            Intent openChatIntent = ChatActivity.createIntent(activity);

            openChatIntent.putExtra("is_chat", true);
            openChatIntent.putExtra("is_from_direct_share", fromDirectShare);

            // landscape_keyboard is put in place of keyboard, and keyboard is added back only
            // through the draft branch: landscapeKeyboard true with a draft and showMessagePreview
            // true carries both extras.
            if (landscapeKeyboard) {
                openChatIntent.putExtra("landscape_keyboard", landscapeKeyboard);
            } else {
                openChatIntent.putExtra("keyboard", openKeyboard);
            }

            if (draft != null) {
                // A draft travels with its reschedule flag; without a draft neither extra is set.
                openChatIntent.putExtra("message", draft);
                openChatIntent.putExtra("reschedule", showMessagePreview);

                if (showMessagePreview) {
                    openChatIntent.putExtra("keyboard", openKeyboard);
                }
            }

            // no thread to open and no keyboard requested
            if (threadId == -1L && !openKeyboard) {
                // With openKeyboard true the chat still opens for thread -1:
                // showConversation(activity, -1, false) only shows conversation_not_found, while
                // showConversation(activity, -1, true) starts ChatActivity with th_id -1.
                StringUtils.showMessage(activity, R.string.conversation_not_found);
                return;
            }

            // -1 means no search hit, and the searched_id extra is then left out.
            if (searchedId != -1) {
                openChatIntent.putExtra("searched_id", searchedId);
            }
            openChatIntent.putExtra("th_id", threadId);
            openChatIntent.putExtra("inboxType", inboxType);
            // The auto-download MMS flag on AppServices is turned on for every chat that gets past
            // the check above, before the activity starts.
            AppServices.getInstance().setAutoDownloadMms(true);

            // A chat opened from a chat thread starts with NEW_TASK and NO_ANIMATION, carries the
            // cancel_pending_transition extra and gets no transition below; any other chat slides
            // in from the right.
            if (isFromChatThread) {
                openChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                openChatIntent.putExtra("cancel_pending_transition", true);
            }

            activity.startActivityForResult(openChatIntent, 1004);
            if (isFromChatThread) {
                activity.overridePendingTransition(0, 0);
            } else {
                activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
            }

        }
    }

    /**
     * Opens the chat of a conversation, with the keyboard up when asked.
     */
    public void showConversation(Activity activity, long threadId, boolean openKeyboard) {
        // Fixed values: no search id (-1), inbox type 0, not from a chat thread or direct share,
        // no draft and the portrait keyboard extra.
        openChat(activity, threadId, -1, 0, false, false, openKeyboard, null, false, false);
    }

    /**
     * Opens ChatActivity in compose mode under request code 1007. Text and attachments use the
     * standard EXTRA_TEXT and EXTRA_STREAM keys, each added only when not null, and threadId -1
     * means no thread.
     */
    public void openCompose(Activity activity, String text, Uri[] attachmentUris, long threadId) {
        if (activity != null) {
            Intent composeIntent = ChatActivity.createIntent(activity);
            composeIntent.putExtra("compose", true);

            if (text != null) {
                composeIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (attachmentUris != null) {
                // The array is stored as a Parcelable array extra, since Uri is Parcelable.
                composeIntent.putExtra(Intent.EXTRA_STREAM, attachmentUris);
            }
            if (threadId != -1) {
                composeIntent.putExtra(AppConstants.getShortcutIdExtra(), threadId);
            }

            activity.startActivityForResult(composeIntent, 1007);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * ACTION_DIAL only fills the number into a dialer and needs no permission. If starting it
     * throws and the activity is a BaseSettingsActivity, its permission helper asks for CALL_PHONE
     * and, once that is granted, places the call with ACTION_CALL. For any other activity the
     * failure is swallowed.
     */
    public void dial(Activity activity, final String phoneNumber) {

        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", phoneNumber, null));
                activity.startActivity(intent);
            } catch (Exception e) {
                if (activity instanceof BaseSettingsActivity) {
                    // The observer holds the activity only weakly, so a pending permission answer
                    // does not keep a finished activity in memory; get() is checked before use.
                    final WeakReference<Activity> activityRef = new WeakReference<>(activity);

                    ((BaseSettingsActivity) activity).getPermissionHelper()
                            .request(activity, Manifest.permission.CALL_PHONE)
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                // Handles each value that onNext casts to Boolean; only true goes
                                // on to the call.
                                public void a(Boolean value) {
                                    if (value) {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + phoneNumber));
                                        Activity referencedActivity = activityRef.get();
                                        if (referencedActivity != null) {
                                            // The permission is checked again right before
                                            // ACTION_CALL, which throws SecurityException when
                                            // CALL_PHONE is not granted.
                                            if (ContextCompat.checkSelfPermission(referencedActivity,
                                                    Manifest.permission.CALL_PHONE) ==
                                                    PackageManager.PERMISSION_GRANTED) {
                                                try {
                                                    referencedActivity.startActivity(intent);
                                                } catch (Exception e2){
                                                    // A failed call shows not_supported and logs the
                                                    // state the permission check saw.
                                                    StringUtils.showMessage(referencedActivity, R.string.not_supported);

                                                    Logger.logInfo("Navigator", "Operation not supported: " + e2.getLocalizedMessage());
                                                    Logger.logInfo("Navigator", "referencedActivity: " + referencedActivity);
                                                    Logger.logInfo("Navigator", "Manifest.permission.CALL_PHONE: " + Manifest.permission.CALL_PHONE);
                                                    Logger.logInfo("Navigator", "checkSelfPermission: " + ContextCompat.checkSelfPermission(referencedActivity, Manifest.permission.CALL_PHONE));
                                                    Logger.logInfo("Navigator", "PackageManager.PERMISSION_GRANTED: " + PackageManager.PERMISSION_GRANTED);
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }

                                // Errors and completion of the permission stream are ignored; only
                                // onNext acts.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onNext(Object o) {
                                    a((Boolean) o);
                                }
                            });
                }
            }
        }
    }

    /**
     * ContactsActivity in forward mode, started without waiting for a result.
     */
    public void openForward(Activity activity) {
        if (activity != null) {
            Intent forwardIntent = ContactsActivity.createIntent(activity);
            forwardIntent.putExtra("forward", true);
            activity.startActivity(forwardIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens the link in the in-app browser.
     */
    public void open(Activity activity, String url) {
        if (activity != null) {
            Intent browserIntent = new Intent(activity, BrowserActivity.class);
            browserIntent.setData(Uri.parse(url));
            activity.startActivity(browserIntent);
        }
    }

    /**
     * Shows a text under its title, e.g. a message under its sender's name.
     */
    public static void showTextDialog(Activity activity, String title, String text) {
        // Needs a non-null activity; the OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void openShareChooser(Context context, Intent sendIntent) {
        // The chooser makes the user pick the target app each time, titled with
        // share_chooser_title.
        context.startActivity(
                Intent.createChooser(sendIntent, context
                        .getResources()
                        .getString(R.string.share_chooser_title)));
    }

    /**
     * The same tag is used to find and to show the dialog, so an existing one is reused instead of
     * adding a second. It is shown again only when it is detached; otherwise nothing
     * happens.
     */
    public void showAttachmentSheet(
            BaseComposerActivity activity,
            AttachmentPreviewDialog.PreviewCallback callback,
            long threadId) {

        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // Runs queued fragment transactions first, so a dialog whose show was only just
            // committed is found by its tag; otherwise a quick second call could add a second
            // sheet.
            fm.executePendingTransactions();
            Fragment attachmentSheetDialog = fm.findFragmentByTag("ChatThreadAttachmentSheetDialog");

            // instanceof is false for a missing fragment, so the first call builds a new sheet
            // with the callback and thread id.
            if (attachmentSheetDialog instanceof AttachmentPreviewDialog) {
                if (((AttachmentPreviewDialog) attachmentSheetDialog).isDetached()) {
                    ((AttachmentPreviewDialog) attachmentSheetDialog).show(activity.getSupportFragmentManager(), "ChatThreadAttachmentSheetDialog");
                }
            } else {
                AttachmentPreviewDialog.newInstance(activity, callback, threadId).show(activity.getSupportFragmentManager(), "ChatThreadAttachmentSheetDialog");
            }
        }
    }

    /**
     * Tries the standard APN settings action, then an explicit settings class with the VIEW
     * action, and starts whichever resolves first; if neither resolves, nothing opens. Any
     * exception, including one from a null activity, is only printed.
     */
    public void openApnSettings(Activity activity) {
        try {
            String action = "android.settings.APN_SETTINGS";
            Intent intent1 = new Intent();
            intent1.setAction(action);
            PackageManager packageManager = activity.getPackageManager();
            if (intent1.resolveActivity(packageManager) != null) {
                activity.startActivity(intent1);
            } else {
                String value = "android.intent.action.VIEW";
                // The same intent is reused: setAction replaces the action and setClassName makes
                // it explicit.
                intent1.setAction(value);
                String key = "com.android.settings";
                String key1 = "com.android.settings.ApnSettings";
                intent1.setClassName(key, key1);

                if (intent1.resolveActivity(packageManager) != null) {
                    activity.startActivity(intent1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android P the public data usage action is used; before that, an explicit settings
     * component. Unlike openApnSettings nothing is resolved first: a failed start falls back to
     * the main settings screen, and a failure there is only printed.
     */
    public void openDataUsage(Activity activity) {

        boolean isP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        Intent intent;
        if (isP) {
            String value = "android.settings.DATA_USAGE_SETTINGS";
            intent = new Intent(value);
        } else {
            String key = "com.android.settings";
            String value = "com.android.settings.Settings$DataUsageSummaryActivity";
            intent = new Intent();
            ComponentName componentName = new ComponentName(key, value);
            intent.setComponent(componentName);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                String action = "android.settings.SETTINGS";
                intent = new Intent(action);
                activity.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * mi_perm is passed through to PermissionActivity; the result arrives under request code 6000.
     */
    public void openPermission(Activity activity, boolean miPermission) {
        if (activity != null) {
            Intent intent = PermissionActivity.newIntent(activity);
            intent.putExtra("mi_perm", miPermission);
            activity.startActivityForResult(intent, 6000);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Views the contact behind the lookup key. If that throws, it falls back to openContact with
     * the phone number and showContactList true; for a null context that fallback then does
     * nothing.
     */
    public void openContactByLookup(Activity context, String lookup, String phone) {
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(lookupUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            context.startActivity(intent);
        }catch(Exception e){
            openContact(context, phone, true);
        }
    }

    /**
     * Asks the contacts app to show or create a contact for the number, adding the force-create
     * extra only when showContactList is false. If that throws, it opens a plain insert screen
     * with the number filled in, and if that throws too, it shows not_supported.
     */
    public void openContact(Activity activity, String contactNumber, boolean showContactList) {
        if (activity != null) {
            try {
                Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + contactNumber));
                if (!showContactList) {
                    intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
                }
                activity.startActivity(intent);


            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
                    activity.startActivity(intent);
                } catch (Exception e2){
                    e2.printStackTrace();
                    StringUtils.showMessage(activity, R.string.not_supported);
                }
            }
        }
    }

    public void openContactPicker(Activity activity, String searchContactNumber) {
        if (activity != null) {
            Intent contactsActivity = ContactsActivity.createIntent(activity);
            contactsActivity.putExtra("pick_contact", true);

            if (searchContactNumber != null) {
                contactsActivity.putExtra("search", searchContactNumber);
            }
            // The optional search extra carries the given number; the result arrives under request
            // code 1002.
            activity.startActivityForResult(contactsActivity, 1002);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Groups get is_chat false and no th_id, so id is only used for single chats; the result
     * arrives under request code 1006.
     */
    public void openRingtone(Activity activity, long id, boolean isGroup) {
        if (activity != null) {
            Intent ringtoneIntent = RingtoneActivity.createIntent(activity);
            ringtoneIntent.putExtra("is_chat", !isGroup);
            if (!isGroup) {
                ringtoneIntent.putExtra("th_id", id);
            }

            activity.startActivityForResult(ringtoneIntent, 1006);
        }
    }

    public void openSettings(Activity activity) {
        if (activity != null) {
            Intent settingsView = SettingsActivity.createIntent(activity);
            activity.startActivityForResult(settingsView, 1011);
            activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        }
    }

    /**
     * Shares request code 1011 with openSettings and differs only by the settingsReload extra and
     * by skipping the slide animation.
     */
    public void reloadSettings(Activity activity) {
        if (activity != null) {
            Intent settingsIntent = SettingsActivity.createIntent(activity);
            settingsIntent.putExtra("settingsReload", true);
            activity.startActivityForResult(settingsIntent, 1011);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The title goes under the key share_tile; the date, when given, is stored as a Serializable
     * extra.
     */
    public void openScheduledShare(Activity activity, String title, Date date) {
        if (activity != null) {
            Intent openContactsIntent = ContactsActivity.createIntent(activity);
            openContactsIntent.putExtra("share_tile", title);
            if (date != null) {
                openContactsIntent.putExtra("scheduled_date", date);
            }
            activity.startActivity(openContactsIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Uses the same th_id and inboxType keys as openChat, with an explicit intent instead of a
     * createIntent factory.
     */
    public void openChatPreferences(Activity activity, long threadId, int inboxType, boolean isChat) {
        if (activity != null) {
            Intent chatPreferencesIntent = new Intent(activity, ChatPreferencesActivity.class);

            chatPreferencesIntent.putExtra("is_chat", isChat);
            chatPreferencesIntent.putExtra("th_id", threadId);
            chatPreferencesIntent.putExtra("inboxType", inboxType);

            activity.startActivity(chatPreferencesIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The phone extra is left out when phone is null; the result arrives under request code 2023.
     */
    public void openVerify(Activity activity, String phone) {
        if (activity != null) {
            Intent verifyIntent = VerifyActivity.createIntent(activity);
            if (phone != null) {
                verifyIntent.putExtra("phone", phone);
            }

            activity.startActivityForResult(verifyIntent, 2023);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * There is no overridePendingTransition call here, so the default window animation plays.
     */
    public void openSignatureList(Activity activity) {
        if (activity != null) {
            Intent signatureListIntent = ContactsActivity.createIntent(activity);
            signatureListIntent.putExtra("signature_list", true);
            activity.startActivity(signatureListIntent);
        }
    }
}
