/*
 * Inflates the app's generated view bindings against a real Robolectric activity and checks that
 * each one finds its views. It then binds a hand-built layout that lacks a required view and
 * checks the error. setUp runs before each test, so every test gets a fresh activity and inflater.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirara.chat.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    private Activity activity;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the inflater comes from
        // a live activity context rather than a bare application.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        inflater = LayoutInflater.from(activity);
    }

    @Test
    public void eachBindingInflatesItsLayoutAndFindsItsViews() {
        RelativeLayoutBinding request = RelativeLayoutBinding.inflate(inflater);
        // The root and the named container are the same view, and the included content layout is
        // reached through its own nested binding, whose button must carry action_button.
        assertSame(request.getRoot(), request.contentLayout);
        assertEquals(R.id.action_button, request.contentBinding.primaryButton.getId());
        assertNotNull(request.contentBinding.loadingView);
        assertNotNull(request.contentBinding.messageText);
        assertNotNull(request.contentBinding.scrollView);

        CountryCodeDialogBinding countryCode = CountryCodeDialogBinding.inflate(inflater);
        assertNotNull(countryCode.countryCodePicker);
        assertNotNull(countryCode.inputField);
        assertNotNull(countryCode.primaryButton);

        MainTabsBinding tabs = MainTabsBinding.inflate(inflater);
        assertNotNull(tabs.tabLayout);
        assertNotNull(tabs.viewPager);

        // With attachToParent false, the parent only supplies layout params, and the inflated
        // views stay out of it, so one parent serves all four calls.
        FrameLayout parent = new FrameLayout(activity);
        assertNotNull(RecyclerListBinding.inflate(inflater, parent, false).recyclerView);
        assertNotNull(ItemCardBinding.inflate(inflater, parent, false).card);
        assertNotNull(AttachmentGridItemBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(AttachmentGridItemAltBinding.inflate(inflater, parent, false).getRoot());
        // The two-argument inflate adds the views straight into the parent it is given, so each of
        // these calls gets its own new FrameLayout.
        assertNotNull(IconTripleBinding.inflate(inflater, new FrameLayout(activity)).thirdIcon);
        assertNotNull(RippleGridBinding.inflate(inflater, new FrameLayout(activity)).sixthIcon);
    }

    @Test
    public void aMissingViewIsNamedInTheError() {
        RelativeLayout content = new RelativeLayout(activity);
        View onlyTheButton = new android.widget.Button(activity);
        onlyTheButton.setId(R.id.action_button);
        content.addView(onlyTheButton);

        // The button carries action_button, so bind gets past that id and fails on message_text,
        // the first required view it cannot find in the hand-built layout.
        NullPointerException error = assertThrows(NullPointerException.class, () -> MessageScrollBinding.bind(content));
        assertEquals("Missing required view with ID: com.prirara.chat.sms:id/message_text", error.getMessage());
    }
}
