/*
 * Checks that services built the way Android creates them have their fields filled from the app's
 * component graph. Each service is only created, never started, and its private fields are read by
 * name through ReflectionHelpers; for TutorialService, location must be the very object
 * graph.locationModel() returns.
 */
package app.di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.services.TutorialService;
import com.prirara.chat.sms.domain.services.ValidateService;
import com.prirara.chat.sms.domain.services.VerifyService;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The services with an inject method that nothing in the app starts yet: their own tests cannot show it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInjectorTest {

    @Test
    public void servicesNothingStartsYetAreFilledWhenAndroidCreatesThem() throws Exception {
        AppComponent graph = ((AndroidApplication) AppHost.app()).getAppComponent();

        // create() runs onCreate, so any field found non-null here was set while the service was
        // created.
        ValidateService validate = Robolectric.buildService(ValidateService.class).create().get();
        assertNotNull(ReflectionHelpers.getField(validate, "verificationClient"));

        VerifyService verify = Robolectric.buildService(VerifyService.class).create().get();
        assertNotNull(ReflectionHelpers.getField(verify, "verificationRequester"));

        TutorialService tutorial = Robolectric.buildService(TutorialService.class).create().get();
        assertNotNull(ReflectionHelpers.getField(tutorial, "tutorialApi"));
        assertSame(graph.locationModel(), ReflectionHelpers.getField(tutorial, "location"));
    }
}
