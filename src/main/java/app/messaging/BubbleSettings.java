/*
 * Works out whether notification bubbles are enabled and stores night mode and the bubble notice
 * flag through the SharedPreferenceManagerBase singleton for the stored context. A device-wide
 * zero bubble setting overrides everything; otherwise the answer comes from NotificationManager on
 * API 29 and above and is false below that. A true answer also marks the bubble notice as shown.
 */
package app.messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class BubbleSettings extends SettingsBase {

    public BubbleSettings(Context context) {
        super(context);
    }

    /**
     * Night mode is read from and written to the same preference singleton, so the two overrides
     * stay in step.
     */
    @Override
    protected boolean readNightModeSetting() {
        return SharedPreferenceManagerBase
                .getInstance(context)
                .isNightModeEnabled();
    }

    @Override
    protected void applyNightMode(boolean isEnabled) {
        SharedPreferenceManagerBase
                .getInstance(context)
                .setNightModeEnabled(isEnabled);
    }

    /**
     * Records that the bubble prompt was shown, the same notice isBubbleEnabled records.
     */
    public void setPromptShown(boolean shown) {
        // Passing false clears nothing; it leaves whatever notice flag is already stored.
        if (shown) {
            SharedPreferenceManagerBase.getInstance(context).setBubbleNoticeShown();
        }
    }

    /**
     * The global setting is read through the context1 argument, but the NotificationManager and
     * preference calls use the context held by the instance.
     */
    public boolean isBubbleEnabled(Context context1) {
        boolean bubbleSettingsEnabled = false;

        try {
            // A stored value of 0 returns false right away, before any API level check, and no
            // notice is recorded.
            if (Settings.Global.getInt(
                            context1.getContentResolver(),
                            "notification_bubbles") == 0) {
                return bubbleSettingsEnabled;
            }
        } catch (Settings.SettingNotFoundException ignored) {
            // No global setting: fall through to the per-app checks
        }

        if (Build.VERSION.SDK_INT >= 29) {
            // API 31 and up counts as enabled only when the preference allows all conversations to
            // bubble; API 29 and 30 use areBubblesAllowed instead.
            if (Build.VERSION.SDK_INT >= 31) {
                bubbleSettingsEnabled =
                    this
                        .context
                        .getSystemService(NotificationManager.class)
                        .getBubblePreference()
                            == NotificationManager.BUBBLE_PREFERENCE_ALL;
            } else {
                bubbleSettingsEnabled =
                    this
                        .context
                        .getSystemService(NotificationManager.class)
                        .areBubblesAllowed();
            }
        }

        // The notice is written only once, the first time bubbles are found enabled.
        if (bubbleSettingsEnabled
                && !SharedPreferenceManagerBase
                        .getInstance(this.context)
                        .isBubbleNoticeShown()) {
            SharedPreferenceManagerBase
                    .getInstance(this.context)
                    .setBubbleNoticeShown();
        }

        return bubbleSettingsEnabled;
    }
}
