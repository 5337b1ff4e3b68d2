/*
 * Holds two fixed ad configuration references behind static getters: a StringCheck taken from
 * AdConfigs.PRIMARY and an AppSettings taken from AppSettingsImpl.INSTANCE, both assigned once
 * when the class initializes and not reassigned.
 */
package app.adconfig;

import app.settings.AdConfigs;
import app.settings.AppSettings;
import app.settings.AppSettingsImpl;
import app.settings.StringCheck;

public final class AdConfigHolder {
    public static final AdConfigHolder instance = new AdConfigHolder();
    private static final StringCheck primaryAdConfig;
    private static final AppSettings secondaryAdConfig;

    private AdConfigHolder() {
    }

    static {
        primaryAdConfig = AdConfigs.PRIMARY;
        secondaryAdConfig = AppSettingsImpl.INSTANCE;
    }

    public static final StringCheck getPrimaryAdConfig() {
        return primaryAdConfig;
    }

    public static final AppSettings getSecondaryAdConfig() {
        return secondaryAdConfig;
    }
}
