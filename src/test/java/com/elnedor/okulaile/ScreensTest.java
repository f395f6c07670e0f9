/*
 * Tests the app's version check and the About, Settings and speed-test screens against the
 * PortalTest server. updateOffered looks at the latest AlertDialog and compares its message with
 * the update text. The version test restarts the portal with a higher newest version code to make
 * the offer appear. The settings test shows that the saved domain decides where requests go, and
 * the speed test times a wall load or shows its error once the portal is stopped.
 */
package com.elnedor.okulaile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check, and the About, Settings and Speed-test screens.
 */
public class ScreensTest extends PortalTest {

    private boolean updateOffered() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // False when no dialog exists, or when the latest dialog has any other message.
        return dialog != null && app.getString(R.string.update_message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void updateCheckOffersTheStoreOnlyForANewerVersion() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once this answer arrives, the app's own check has been answered too, so the assertFalse
        // below cannot run ahead of it.
        request("/appversion", "GET"); // queued behind the app's own check
        assertFalse(updateOffered());

        // A newest version code of 2 makes a freshly built MainActivity offer the update, where 1
        // did not.
        startPortal(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(this::updateOffered);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.elnedor.okulaile", store.getDataString());
    }

    @Test
    public void aboutShowsTitleAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Okul Aile\nSürüm 1.0", ((TextView) activity.findViewById(R.id.about_text)).getText().toString());
    }

    @Test
    public void settingsSavesTheDomainTheNextRequestUses() {
        String domain = app.getOkulAileDomain();
        // Nothing listens on port 1, so the request below gets a null answer.
        app.SaveStringData("okulAileDomain", "localhost:1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText domainText = activity.findViewById(R.id.settings_domain);
        assertEquals("localhost:1", domainText.getText().toString());
        assertNull(request("/appversion", "GET"));

        // A blank domain is refused with a toast, and the old value is kept.
        domainText.setText(" ");
        activity.findViewById(R.id.settings_save).performClick();
        assertEquals(activity.getString(R.string.settings_empty_domain_message), ShadowToast.getTextOfLatestToast());
        assertEquals("localhost:1", app.getOkulAileDomain());

        // Restoring the real domain makes the next request reach the portal, and saving closes the
        // screen.
        domainText.setText(domain);
        activity.findViewById(R.id.settings_save).performClick();
        assertNotNull(request("/appversion", "GET"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedTestTimesTheWallOrReportsTheError() {
        TextView result = Robolectric.buildActivity(SpeedTestActivity.class).setup().get().findViewById(R.id.speedtest_result);
        // On success the result ends in KB/sn, and the portal has seen a GET /duvar.
        await(() -> result.getText().toString().endsWith("KB/sn"));
        assertTrue(portal.requests().contains("GET /duvar"));

        // With the portal stopped, a new speed test shows speedtest_error instead.
        portal.stop();
        SpeedTestActivity failing = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        TextView error = failing.findViewById(R.id.speedtest_result);
        await(() -> failing.getString(R.string.speedtest_error).equals(error.getText().toString()));
    }
}
