/*
 * Checks that preference writes pass through SharedPrefsProxyService. Setting a preference through
 * SharedPreferenceManager or AiServiceLauncher starts the service with an intent that names the
 * key, type and value, and running that service writes the change into the MC_Pref file. The tests
 * run the started services by hand through AppHost and then read MC_Pref directly.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.messaging.SharedPreferenceManager;
import app.util.AiServiceLauncher;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsProxyServiceTest {

    private final Application app = AppHost.app();
    private final SharedPreferences prefs = app.getSharedPreferences("MC_Pref", Context.MODE_PRIVATE);

    @Test
    public void aSettingTheNotificationsReadIsHandedToTheProxyWhichWritesIt() throws Exception {
        SharedPreferenceManager.getInstance(app).setLinkPreviewEnabled(true);

        // The setter only starts the proxy; peekNextStartedService reads the intent without
        // consuming it, so runStartedServices can still run it.
        Intent forwarded = shadowOf(app).peekNextStartedService();
        assertEquals(SharedPrefsProxyService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("link_preview", forwarded.getStringExtra("shared_pref_tag"));
        // Removing the key first shows that the value read afterwards was written by the proxy.
        prefs.edit().remove("link_preview").commit();
        AppHost.runStartedServices();

        assertTrue(prefs.getBoolean("link_preview", false));
    }

    @Test
    public void anEmptyStringRemovesTheKeyAndAnUnknownTypeWritesNothing() throws Exception {
        // Seeds a string and an int so that one can be seen removed and the other overwritten.
        prefs.edit().putString("m_t", "dark").putInt("notification_preview_mode", 0).commit();

        AiServiceLauncher.putStringPreference(app, "m_t", "");
        AiServiceLauncher.putIntPreference(app, "notification_preview_mode", 2);
        // A long-typed request, which the proxy must not write: key x stays absent.
        app.startService(new Intent(app, SharedPrefsProxyService.class).putExtra("shared_pref_tag", "x")
                .putExtra("shared_pref_type", "shared_pref_long").putExtra("shared_pref_value", 5L));
        AppHost.runStartedServices();

        assertFalse(prefs.contains("m_t"));
        assertEquals(2, prefs.getInt("notification_preview_mode", 0));
        assertFalse(prefs.contains("x"));
    }
}
