/*
 * Checks the signed-in flows end to end against the PortalTest server: log-on, the notification
 * badge, push-device registration and log-off. Each test either signs in through PortalTest.signIn
 * or drives LogonActivity. It then uses await for answers from background requests, and inspects
 * both the app's saved data and the requests and devices the portal recorded.
 */
package com.elnedor.okulaile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.elnedor.okulaile.Services.OkulAileGcmRegistrationService;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The signed-in jobs against the stand-in portal: log on, badge, log off, push registration.
 */
public class MemberTest extends PortalTest {

    @Test
    public void logOn() {
        // A missing password is stopped locally with a toast, and no POST /logon reaches the
        // portal.
        LogonActivity activity = Robolectric.buildActivity(LogonActivity.class).setup().get();
        EditText userName = activity.findViewById(R.id.logon_username);
        EditText password = activity.findViewById(R.id.logon_password);
        userName.setText("veli");
        activity.findViewById(R.id.logon_button).performClick();
        assertEquals(activity.getString(R.string.logon_empty_message), ShadowToast.getTextOfLatestToast());
        assertFalse(portal.requests().contains("POST /logon"));

        // A wrong password brings the error toast from the portal's answer; the user stays signed
        // out and stays on the screen.
        password.setText("4321");
        activity.findViewById(R.id.logon_button).performClick();
        await(() -> activity.getString(R.string.logon_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.IsAuthenticated());
        assertFalse(activity.isFinishing());

        // The right password saves the session cookie as oaCookieData, puts the same value in
        // CookieManager for the portal root, opens MainActivity and finishes.
        password.setText("1234");
        activity.findViewById(R.id.logon_button).performClick();
        await(app::IsAuthenticated);
        assertTrue(app.GetStringData("oaCookieData").startsWith("oaSession="));
        assertEquals(app.GetStringData("oaCookieData"), CookieManager.getInstance().getCookie(url("/")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgeShowsTheMembersNotificationCount() {
        // Before sign-in, no notification count is requested.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(portal.requests().contains("GET /notificationcount"));

        signIn();
        // Two album-picture notifications are posted, so the badge must show 2.
        request("/YAlbumPictureNotification?albumId=4", "POST");
        request("/YAlbumPictureNotification?albumId=4", "POST");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "2".equals(((TextView) badge(activity).findViewById(R.id.hotlist_hot)).getText().toString()));
        // Tapping the bell opens the notification page.
        badge(activity).findViewById(R.id.hotlist_bell).performClick();
        assertEquals(url("/notification"), shadowOf(activity._suWebView).getLastLoadedUrl());
    }

    private static View badge(MainActivity activity) {
        // The count lives in the action view of the notification_count item, not in the item
        // itself.
        return MenuItemCompat.getActionView(activity._menu.findItem(R.id.notification_count));
    }

    @Test
    public void pushRegistrationRegistersThisInstall() {
        signIn();
        // Starts the service directly; the deviceRegistrationId it saves must be one the portal
        // now has on record.
        Robolectric.buildService(OkulAileGcmRegistrationService.class, new Intent()).create().startCommand(0, 1);
        await(() -> app.GetStringData("deviceRegistrationId") != null);
        assertTrue(portal.devices().contains(app.GetStringData("deviceRegistrationId")));
    }

    @Test
    public void logOffRemovesTheDeviceAndOpensLogOn() {
        signIn();
        // Registers device-1 on the portal and saves matching local data, so log-off has a device
        // to remove.
        request("/RegisterMobileDevice", "POST", new BasicNameValuePair("DeviceRegistrationId", "device-1"));
        app.SaveStringData("deviceRegistrationId", "device-1");
        app.SaveStringData("oaCookieData", "oaSession=x");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onOptionsItemSelected(activity._menu.findItem(R.id.action_logoff));
        // Local sign-out is immediate; the device removal is awaited because it runs as a
        // background request.
        assertFalse(app.IsAuthenticated());
        assertNull(app.GetStringData("oaCookieData"));
        assertEquals(LogonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        await(() -> portal.devices().isEmpty());
        assertTrue(portal.requests().contains("DELETE /RegisterMobileDevice/0"));
    }
}
