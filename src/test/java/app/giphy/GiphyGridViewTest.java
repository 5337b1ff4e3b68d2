/*
 * Checks the chat composer's GIF panel under Robolectric, against a local HTTP server that answers
 * every media request with a tiny GIF and records the path of each request. setUp starts the
 * server on a free port and points the app's media URL at it through a system property. It then
 * prepares the host app and opens a chat from the list. Each test reaches the grid through
 * openGifs, then checks adapter counts, fetched paths, the no-results label or the composer's
 * attachments. tearDown stops the server, so each test binds a fresh port.
 */
package app.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.sun.net.httpserver.HttpServer;


import host.AppHost;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GiphyGridViewTest {

    /** A 1x1 GIF. */
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, 0x3b};

    /** Where the GIF files are served: this machine. */
    private HttpServer server;
    /**
     * The server's handler thread adds to this list while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<String> fetched = new CopyOnWriteArrayList<>();
    private ChatActivity chat;
    private View root;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose any free port; the real port is read back from getAddress when
        // the media URL is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path under /media/ gets the same 200 image/gif reply, and the declared length
        // given to sendResponseHeaders must match the GIF.length bytes written.
        server.createContext("/media/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Content-Type", "image/gif");
            exchange.sendResponseHeaders(200, GIF.length);
            exchange.getResponseBody().write(GIF);
            exchange.close();
        });
        server.start();
        // The URL ends in /media/, so any file name the app appends lands in the handler's context
        // above; it is set ahead of the host app setup below.
        System.setProperty("giphy.media.url", "http://localhost:" + server.getAddress().getPort() + "/media/");
        // Host setup runs in a fixed sequence (providers, SMS store, onboarding, default SMS app,
        // permissions), and only then is the chat screen opened.
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        chat = AppHost.openChatFromList(1);
        root = chat.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in flight.
        server.stop(0);
    }

    /** The composer's emoji button opens the panel; its GIF tab shows the grid. */
    private GridView openGifs() throws Exception {
        // Views are found by content description; the idles give the emoji panel time to appear
        // and the GIF grid time to load its items.
        AppHost.withDescription(root, "Emoji").performClick();
        AppHost.idle(300);
        AppHost.withDescription(root, "GIFs").performClick();
        AppHost.idle(1000);
        ViewGroup parent = root.findViewById(R.id.gif_grid_view_parent_layout);
        // The grid is taken as the last child of its parent layout, then measured and laid out so
        // that its cells exist as views.
        return laidOut((GridView) parent.getChildAt(parent.getChildCount() - 1));
    }

    /**
     * Forces an exact 1080x1920 measure and layout; a GridView creates its item views only on
     * layout, so without this getChildAt(0) would have nothing to return.
     */
    private static GridView laidOut(GridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void theGifPanelShowsTheTrendingGifsAndThePickedOneIsAttached() throws Exception {
        GridView grid = openGifs();
        assertEquals(11, grid.getAdapter().getCount()); // the catalog's GIFs rated for all
        // The second idle lets the cells' image loads reach the local server before the fetched
        // paths are checked.
        AppHost.idle(1000);
        assertTrue(fetched.contains("/media/3oEjI6SIIHBdRxXI40/200w_d.gif"));

        grid.getChildAt(0).findViewById(R.id.gif_item_image).performClick();
        AppHost.idle(300);
        // The composer is reached as the grandparent of the view described as "Attach".
        MessageInput composer = (MessageInput) AppHost.withDescription(root, "Attach").getParent().getParent();
        assertEquals(1, composer.getAttachments().size());
        assertEquals("gif", composer.getAttachments().get(0).getMimeType());
    }

    @Test
    public void aSearchShowsOnlyTheGifsThatMatchIt() throws Exception {
        GridView grid = openGifs();
        ((EditText) root.findViewById(R.id.emoji_search_edit_text)).setText("cat");
        // Advances the main looper's clock by 600 ms, so that a search delayed after typing can
        // run; the AppHost idle then lets its answer arrive.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // typing pauses
        AppHost.idle(500);
        assertEquals(1, grid.getAdapter().getCount()); // "cat typing"
        assertEquals(View.GONE, root.findViewById(R.id.no_results_text).getVisibility());

        ((EditText) root.findViewById(R.id.emoji_search_edit_text)).setText("zebra");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.idle(500);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_results_text).getVisibility());
    }

    @Test
    public void aSearchTypedBeforeTheLastOneIsAnsweredShowsOnlyItsOwnGifs() throws Exception {
        // The cast is needed because setQuery belongs to GiphyGridView, not to GridView.
        GiphyGridView grid = (GiphyGridView) openGifs();
        // The two queries go out with no idle between them, so the answer for "cat" can arrive
        // after "zebra" was asked; the asserts require that only the empty "zebra" result shows.
        grid.setQuery("cat");
        grid.setQuery("zebra"); // before the answer for "cat" arrives
        AppHost.idle(500);

        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_results_text).getVisibility());
    }
}
