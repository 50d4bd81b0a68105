/*
 * Checks the activity in Robolectric through the Phone helper, which sets a Wi-Fi MAC address or
 * no network, performs one input and reports the screen as text. Each test builds a fresh
 * unstarted controller and compares those reports: loading image or web view, the offline alert,
 * and the app closing.
 */
package mijn.netpoint.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MijnNetpointActivityTest {

    /**
     * The m parameter is the MAC's byte pairs in reverse order without colons: a1:b2:c3:d4:e5:f6
     * gives f6e5d4c3b2a1.
     */
    private static final String PORTAL = "https://www.portal.example/PortalApp/index.php?m=f6e5d4c3b2a1";

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, not yet
     * created.
     */
    private final ActivityController<MijnNetpointActivity> online = Phone.onPhone("a1:b2:c3:d4:e5:f6");

    private WebView web() {
        return online.get().findViewById(R.id.wvWeb);
    }

    @Test
    public void onlineStartLoadsThePortalForTheReversedMacBehindTheLoadingImage() {
        assertEquals("loading image shows; page: " + PORTAL, Phone.act(online.setup(), ""));
        assertTrue(web().getSettings().getJavaScriptEnabled());
        // A phone with a null MAC gets the same page with an empty m parameter.
        assertEquals("loading image shows; page: " + PORTAL.replace("f6e5d4c3b2a1", ""), Phone.act(Phone.onPhone(null).setup(), ""));
    }

    @Test
    public void pageLoadedShowsTheWebViewInsteadOfTheLoadingImage() {
        assertEquals("web view shows; page: " + PORTAL, Phone.act(online.setup(), "loaded"));
    }

    @Test
    public void offlineStartShowsAnAlertWhoseOkClosesTheApp() {
        var offline = Phone.onPhone("offline").setup();
        assertEquals("alert: Geen internet verbinding... / "
                + "Er is geen actieve internet verbinding beschikbaar. Probeer het later nogmaals.", Phone.act(offline, ""));
        // It cannot be cancelled, so OK is the only way out of the alert.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        assertEquals("app closed", Phone.act(offline, "ok"));
    }

    @Test
    public void backStepsBackThroughTheWebHistoryThenClosesTheApp() {
        online.setup();
        // The portal is seeded as the first history entry, so the opened info page sits on top of
        // it.
        shadowOf(web()).pushEntryToHistory(PORTAL);
        Phone.act(online, "open https://www.portal.example/PortalApp/info.php");
        // The first back returns to the portal, and a second back with no history left closes the
        // app.
        assertEquals("loading image shows; page: " + PORTAL, Phone.act(online, "back"));
        assertEquals("app closed", Phone.act(online, "back"));
    }

    @Test
    public void onlyALaterResumeLoadsThePortalAgain() {
        online.create();
        // Replaces the page between create and the first resume, to show whether resume reloads
        // it.
        web().loadUrl("about:blank");
        online.start().resume();
        // The first resume keeps the replaced page; only the full pause-to-resume cycle of
        // "resume" loads the portal again.
        assertEquals("about:blank", web().getUrl());
        Phone.act(online, "resume");
        assertEquals(PORTAL, web().getUrl());
    }

    @Test
    public void aNetworkThatIsStillConnectingCountsAsOnline() {
        NetworkInfo network = online.get().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Only the state changes, so an active network that is connecting but not yet connected
        // must still count.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTING);
        assertTrue(online.get().isOnline());
    }
}
