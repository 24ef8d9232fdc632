/*
 * Robolectric tests that start the app against the local API server that ApiServerBase provides
 * and run the manifest's Application and MainActivity. The first test checks the Application's
 * type, the four-tab host opening on the shelf tab, the licence dialog's text and the device token
 * logged by the server. The second test points the server property at a port whose socket was just
 * closed and expects the same dialog.
 */
package com.pelverix.activity;

import android.app.Dialog;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.base.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import app.api.ApiServerBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the Application from the manifest (its push token goes to the server), then MainActivity with its tabs, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ApiServerBase {

    @Test
    public void startsOnTheShelfTabAndTheRefusedLicenceShowsThePirateDialog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SupperApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertEquals("BookShelfFragment", tabHost.getCurrentTabTag());

        Dialog dialog = null;
        // Polls up to 50 rounds of 100 ms, about 5 s. Sleeping lets background work progress, and
        // idling the main looper runs whatever it posted. The loop stops at the first dialog, so
        // the latest dialog is taken to be the licence one.
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the licence server refuses, so the pirate dialog shows", dialog);
        TextView content = dialog.findViewById(R.id.dialog_content);
        assertTrue(content.getText().toString().contains("盗版"));
        // server comes from ApiServerBase; a "device" key in its store's logs is taken as proof
        // that the start-up token upload reached it.
        assertTrue("the start's push registration sent its device token", server.getStore().logs.containsKey("device"));
    }

    @Test
    public void aLicenceServerThatCannotBeReachedIsARefusal() throws Exception {
        // Saved so the finally block can put the configured address back for later tests.
        String host = System.getProperty("pelverix.server");
        // Port 0 binds a free port, and try-with-resources closes the socket before the activity
        // starts, so connecting to that port fails and the activity has to treat the failure as a
        // refusal.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("pelverix.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // Scans every shown dialog rather than only the latest, since other dialogs may open
            // after the licence one. The instanceof check skips dialogs whose content view is
            // missing or is not a TextView.
            Wait.until("the pirate dialog shows", () -> ShadowDialog.getShownDialogs().stream().map(d -> d.findViewById(R.id.dialog_content))
                    .anyMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("盗版")));
        } finally {
            // Runs even when the wait times out, so neither the unreachable address nor the
            // running screen carries over into other tests.
            System.setProperty("pelverix.server", host);
            main.pause().stop().destroy();
        }
    }
}
