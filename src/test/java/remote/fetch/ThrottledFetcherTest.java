/*
 * Checks that ThrottledFetcher drops a second fetch made right after the first one finishes. A
 * StatusServer answers with an empty survey list, and the first fetch is awaited through its
 * listener. One second after the second call, the server must have received exactly one request.
 */
package remote.fetch;

import static org.junit.Assert.assertEquals;

import com.prirara.chat.sms.domain.services.StatusServer;

import host.AppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThrottledFetcherTest {

    @Test
    public void aSecondFetchWithinTenSecondsOfTheLastIsNotSent() throws Exception {
        List<Object> results = new CopyOnWriteArrayList<>();
        ThrottledFetcher fetcher = new ThrottledFetcher(new ThrottledFetcher.ResultListener() {
            @Override
            public void onSuccess(List surveys) {
                results.add(surveys);
            }

            @Override
            public void onError(Throwable throwable) {
                results.add(throwable);
            }
        });
        try (StatusServer server = new StatusServer("{\"surveys\":[]}")) {
            // Points the fetcher at the local server by copying api.service.url; finally clears
            // it, so later tests see the property unset.
            System.setProperty("survey.service.url", System.getProperty("api.service.url"));
            fetcher.fetch(AppHost.app(), "token");
            // Waits up to 100 × 50 ms = 5 s for the first result, success or error, before making
            // the second call.
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(50);
            }
            fetcher.fetch(AppHost.app(), "token");
            // A fixed 1 s wait gives any second request time to reach the server before the count
            // is checked.
            Thread.sleep(1000);
            assertEquals(1, server.requests.size());
        } finally {
            System.clearProperty("survey.service.url");
        }
    }
}
