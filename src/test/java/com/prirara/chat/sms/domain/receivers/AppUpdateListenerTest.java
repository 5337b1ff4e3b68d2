/*
 * Checks that a package-replaced broadcast for the app itself writes the current version string
 * into the log read through readNullableR.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.core.Utils;
import app.utils.MChatPreferences;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateListenerTest {

    @Test
    public void anUpdateOfTheAppIsWrittenToTheShortLogWithItsVersion() throws Exception {
        Application app = AppHost.app();
        String version = Utils.getVersionString(app);

        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        // The write may land after the broadcast returns, so the log is polled for up to 5,000 ms;
        // a null log means nothing has been written yet.
        assertTrue(AppHost.await(() -> {
            String log = MChatPreferences.getInstance(app).readNullableR();
            return log != null && log.contains(version);
        }, 5000));
    }
}
