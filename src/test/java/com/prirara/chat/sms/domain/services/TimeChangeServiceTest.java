/*
 * Checks that running TimeChangeService leads to both status jobs running. A first runJobs drains
 * the work queued at startup, the second pass must begin with the enqueued TimeChangeService, and
 * the third must contain both PushStatusService and PullStatusService.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeChangeServiceTest {

    @Test
    public void aTimeChangeSyncsStatusesAgainAtOnce() throws Exception {
        // Drains the jobs queued while the app started, so the next pass begins with this test's
        // job.
        AppHost.runJobs();
        JobIntentService.enqueueWork(AppHost.app(), TimeChangeService.class, 2003, new Intent());
        List<Service> first = AppHost.runJobs();
        assertTrue(first.get(0) instanceof TimeChangeService);

        List<Class<?>> next = new ArrayList<>();
        for (Service service : AppHost.runJobs()) {
            next.add(service.getClass());
        }
        // The list serves as the failure message, showing which services did run.
        assertTrue(next.toString(), next.contains(PushStatusService.class) && next.contains(PullStatusService.class));
    }
}
