/*
 * Runs the activity as an interactive phone: main passes the MAC (or "offline") through a system
 * property and runs the run test, which prints the screen after each line of standard input. The
 * tests use onPhone to prepare the activity and act to perform one input and read back the screen.
 * act needs a controller that is already set up, because it looks up the web view.
 */
package mijn.netpoint.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Stands in for the phone's launcher: runs the activity in Robolectric and prints its screen after each line of input. */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        // Robolectric loads this class anew: the argument goes by a property
        System.setProperty("phone.mac", args[0]);
        // Tells Robolectric not to use its preinstrumented Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when the run test succeeded, and each failure's trace has
        // already gone to standard error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The activity, not yet created, on a phone with this Wi-Fi MAC address or, for "offline", no network. */
    static ActivityController<MijnNetpointActivity> onPhone(String mac) {
        var controller = Robolectric.buildActivity(MijnNetpointActivity.class);
        // "offline" removes the active network; any other value, null included, becomes the Wi-Fi
        // connection's MAC address.
        if ("offline".equals(mac)) {
            shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        } else {
            shadowOf(controller.get().getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress(mac);
        }
        return controller;
    }

    /** Does what the line says (nothing for "") and returns the screen that follows. */
    static String act(ActivityController<MijnNetpointActivity> controller, String line) {
        MijnNetpointActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.wvWeb);
        // A limit of two keeps everything after the first word, so a URL stays whole; unknown
        // words match no case and act like "".
        String[] words = line.split(" ", 2);
        switch (words[0]) {
            case "loaded":
                // The page-finished callback is called directly on the activity's WebViewClient,
                // since no page is really loaded.
                shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
                break;
            case "open":
                web.loadUrl(words[1]);
                // Robolectric's web view keeps only the history it is told
                shadowOf(web).pushEntryToHistory(words[1]);
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "resume":
                // Walks the whole lifecycle back to resumed, as when the user leaves the app and
                // returns.
                controller.pause().stop().restart().start().resume();
                break;
            case "ok":
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
        }
        // Runs the work posted to the main looper, so the screen is read only after the action's
        // effects.
        shadowOf(activity.getMainLooper()).idle();
        // A finishing activity is reported before any dialog it may still show.
        if (activity.isFinishing()) {
            return "app closed";
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) {
            return "alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage();
        }
        // The label names whichever of the loading image and the web view are shown, followed by
        // the web view's current URL.
        return (activity.findViewById(R.id.imageLoad1).isShown() ? "loading image" : "")
                + (web.isShown() ? "web view" : "") + " shows; page: " + web.getUrl();
    }

    @Test
    public void run() {
        // setup takes the activity through create, start and resume.
        var controller = onPhone(System.getProperty("phone.mac")).setup();
        WebView web = controller.get().findViewById(R.id.wvWeb);
        // The first page becomes a history entry, so "back" can return to it later.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        System.out.println(act(controller, ""));
        // Reads until standard input ends, printing one screen per line.
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            System.out.println(act(controller, in.nextLine()));
        }
    }
}
