/*
 * Checks that SdkStateReceiver, registered at runtime for "sdk.state", passes the boolean extra
 * "SDK invoking state" of each broadcast to its callback and skips a broadcast that lacks the
 * extra.
 */
package app.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStateReceiverTest {

    @Test
    public void followsTheInvokingStateTheSdkBroadcastsAndIgnoresOneWithoutIt() throws Exception {
        List<Boolean> states = new ArrayList<>();
        // Registered at runtime, the way the feedback SDK listens for its own state
        AppHost.app().registerReceiver(new SdkStateReceiver(states::add),
                new IntentFilter("sdk.state"), Context.RECEIVER_NOT_EXPORTED);

        AppHost.app().sendBroadcast(new Intent("sdk.state").putExtra("SDK invoking state", true));
        AppHost.app().sendBroadcast(new Intent("sdk.state").putExtra("SDK invoking state", false));
        AppHost.app().sendBroadcast(new Intent("sdk.state"));
        // The idle delivers the three queued broadcasts before the list is checked.
        AppHost.idle(100);

        // Three broadcasts give two values in send order; the one without the extra adds nothing.
        assertEquals(List.of(true, false), states);
    }
}
