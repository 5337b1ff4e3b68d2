/*
 * Launches LaunchActivity as the home screen would, on an onboarded device where the app is the
 * default SMS app. The test then waits until the work tagged with LaunchActivityWorker's class
 * name has succeeded, after which AppServices must hold both an SMS sender and an API client.
 */
package com.prirara.chat.sms.domain.workers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.messaging.AppServices;

import com.prirara.chat.sms.presentation.launch.LaunchActivity;

import host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityWorkerTest {

    /**
     * True only when the first work item under the tag has succeeded; a failed query counts as not
     * yet, so await keeps polling.
     */
    private static boolean ran(Application app) {
        try {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(LaunchActivityWorker.class.getName()).get();
            return !work.isEmpty() && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void theLaunchPreparesTheLanguageCheckAndTheApiClientInTheBackground() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();

        AppHost.start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // Up to 15 seconds, because WorkManager runs the launch work in the background.
        assertTrue(AppHost.await(() -> ran(app), 15000));
        assertNotNull(AppServices.getInstance().getSmsSender());
        assertNotNull(AppServices.getInstance().getApiClient());
    }
}
