/*
 * Drives MainActivity under Robolectric against the portal that PortalTest starts. It checks which
 * page the WebView loads, and which JavaScript it evaluates, for start intents, connectivity
 * changes, the back key, options-menu items and calls on the SuJsinterface bridge. Each test
 * builds the activity through start, which idles the main looper so that work posted during setup
 * has run before any assertion. loaded and evaluated read the shadow WebView's last URL or script.
 * Bridge calls made from another thread only take effect once the main looper is idled again.
 */
package com.elnedor.okulaile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class MainActivityTest extends PortalTest {

    /**
     * Kept so that a test can drive later lifecycle steps, such as pause and resume, on the
     * activity that start built.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent intent) {
        // setup runs create, start and resume in order, so the activity is fully shown before the
        // looper is idled.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs everything posted to the main looper during setup, such as the first page load,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainActivity start() {
        return start(null);
    }

    private static String loaded(MainActivity activity) {
        // Only the last URL is visible, so each assertion has to follow directly after the action
        // that loaded it.
        return shadowOf(activity._suWebView).getLastLoadedUrl();
    }

    private static String evaluated(MainActivity activity) {
        return shadowOf(activity._suWebView).getLastEvaluatedJavascript();
    }

    private static void select(MainActivity activity, int id) {
        // Looks the item up in the menu the activity inflated, so select only reaches ids that
        // exist in _menu.
        activity.onOptionsItemSelected(activity._menu.findItem(id));
    }

    @Test
    public void startOpensTheWallWithTheActionBar() {
        MainActivity activity = start();
        // With no extras, the start page is /duvar on the portal's host.
        assertEquals(url("/duvar"), loaded(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Okul Aile", activity.getTitle().toString());
    }

    @Test
    public void notificationAndDeepLinkPickTheStartPage() {
        Intent notification = new Intent().putExtra("actionType", "redirectPath").putExtra("redirectPath", "/messaging");
        // A notification with actionType redirectPath has its path appended to the portal address.
        assertEquals(url("/messaging"), loaded(start(notification)));

        // A path starting with // is not followed, nor is a path under any other actionType; both
        // fall back to /duvar.
        assertEquals(url("/duvar"), loaded(start(new Intent().putExtra("actionType", "redirectPath").putExtra("redirectPath", "//elsewhere.example"))));
        assertEquals(url("/duvar"), loaded(start(new Intent().putExtra("actionType", "other").putExtra("redirectPath", "/messaging"))));

        assertEquals(url("/okulaile"), loaded(start(new Intent(Intent.ACTION_VIEW, Uri.parse("okulaile://open?type=100")))));
        assertEquals(url("/duvar/?redirectPay=true"), loaded(start(new Intent(Intent.ACTION_VIEW, Uri.parse("okulaile://open?type=200")))));
    }

    private void setConnected(boolean connected) {
        // Sets the shadow's active network to a connected Wi-Fi network or to none, then
        // broadcasts CONNECTIVITY_ACTION; the idle delivers that broadcast to any registered
        // receiver.
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlinePageFollowsTheConnection() {
        // Set before start, so the very first load already sees no network.
        setConnected(false);
        MainActivity activity = start();
        // When offline, the bundled offline.html asset is loaded and the action bar is hidden.
        assertEquals("file:///android_asset/offline.html", loaded(activity));
        assertFalse(activity.getSupportActionBar().isShowing());

        setConnected(true);
        // Getting the network back reloads the wall and shows the bar again, without restarting
        // the activity.
        assertEquals(url("/duvar"), loaded(activity));
        assertTrue(activity.getSupportActionBar().isShowing());

        // the receiver still hears connectivity changes after a pause
        controller.pause().resume();
        setConnected(false);
        assertEquals("file:///android_asset/offline.html", loaded(activity));
        assertFalse(activity.getSupportActionBar().isShowing());
        setConnected(true);
        assertEquals(url("/duvar"), loaded(activity));
    }

    @Test
    public void backKeyRules() {
        MainActivity activity = start();
        // Back on the offline page is swallowed, and the activity stays.
        activity.suWebViewBuilder.LoadOfflinePage();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.suWebViewBuilder.LoadUrl("/messaging");
        // When the WebView has history, back goes back once in the WebView instead of closing the
        // activity.
        shadowOf(activity._suWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity._suWebView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.suWebViewBuilder.LoadUrl("/duvar");
        // On /duvar, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start();
        activity.suWebViewBuilder.LoadUrl("/messaging");
        // Another page with no WebView history also finishes.
        shadowOf(activity._suWebView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuItems() {
        MainActivity activity = start();
        // Each navigation item loads a fixed portal path: update info, messages, the notification
        // count and the wall.
        select(activity, R.id.action_updateinfo);
        assertEquals(url("/ymembersettings/me/edit"), loaded(activity));
        select(activity, R.id.action_messages);
        assertEquals(url("/messaging"), loaded(activity));
        select(activity, R.id.notification_count);
        assertEquals(url("/notification"), loaded(activity));
        select(activity, R.id.action_wall);
        assertEquals(url("/duvar"), loaded(activity));

        // Home is not in _menu, so a RoboMenuItem carries android.R.id.home; it makes the page
        // evaluate showMainMenu(true).
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("showMainMenu(true)", evaluated(activity));
        select(activity, R.id.action_newmessages);
        assertEquals("newMessage()", evaluated(activity));
        select(activity, R.id.action_select);
        assertEquals("hideModalBox()", evaluated(activity));
        select(activity, R.id.action_feedback);
        // Feedback passes the platform name, plus a semicolon-separated device description built
        // from Build fields, to the page's openSuportForm.
        assertEquals("openSuportForm('android-phone','sdkVersion=" + Build.VERSION.SDK_INT + ";device=" + Build.DEVICE
                + ";model=" + Build.MODEL + ";product=" + Build.PRODUCT + ";manufacturer=" + Build.MANUFACTURER + "')", evaluated(activity));

        // the back item runs the page's back action once, then hides the submenu
        activity.new SuJsinterface().actionBarMenuItemSetVisible("back", true, "messageBackToRoom");
        // Idled so that the bridge's change to the back item has taken effect before back is
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        select(activity, R.id.action_back);
        assertEquals("messageBackToRoom()", evaluated(activity));
        select(activity, R.id.action_back);
        assertEquals("hideMainSubMenu()", evaluated(activity));

        select(activity, R.id.action_info);
        // The last three items start other screens instead of touching the WebView.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.action_speedtest);
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageBridgeChangesTheScreen() throws InterruptedException {
        final MainActivity activity = start();
        final MainActivity.SuJsinterface bridge = activity.new SuJsinterface();
        // Bridge methods are called off the main thread, as the WebView calls them; the join and
        // idle then apply whatever they posted to the main thread.
        Thread page = new Thread(() -> {
            bridge.actionBarMenuItemSetVisible("select", true, "");
            // An unknown item name must not throw.
            bridge.actionBarMenuItemSetVisible("unknown", true, "x");
            bridge.setActionBarTitle("Ödevler");
            // Adds an item with id 501 to the submenu and makes the submenu visible; selecting
            // that item loads /sinif.
            bridge.addMenuItem("Sınıf", "/sinif", 501, 1);
            // The bridge takes its flags as strings: "false" here clears DISPLAY_HOME_AS_UP and
            // turns pull-to-refresh off.
            bridge.setDisplayHomeAsUpEnabled("false");
            bridge.setPullRefrehEnabled("false");
        });
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = activity._menu;
        assertTrue(menu.findItem(R.id.action_select).isVisible());
        assertEquals("Ödevler", activity.getTitle().toString());
        MenuItem submenu = menu.findItem(R.id.action_submenu);
        assertTrue(submenu.isVisible());
        // Selects the added item by its id, as a tap would.
        submenu.getSubMenu().performIdentifierAction(501, 0);
        assertEquals(url("/sinif"), loaded(activity));
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // a pull reloads the page only while pull-to-refresh is on
        assertFalse(pull(activity));
        bridge.setPullRefrehEnabled("true");
        // Empties the submenu and hides it again.
        bridge.removeAllMenuItem();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pull(activity));
        assertEquals(0, submenu.getSubMenu().size());
        assertFalse(submenu.isVisible());
    }

    /**
     * Simulates a pull: a down at y=10, then a move to 20 plus 60% of the layout height. For a
     * height of 800 the move reaches 500, a 490-pixel drag. It then reports whether the WebView's
     * reload count went up.
     */
    private static boolean pull(MainActivity activity) {
        int reloads = shadowOf(activity._suWebView).getReloadInvocations();
        long now = SystemClock.uptimeMillis();
        PullToRefreshLayout layout = activity.suWebViewBuilder.mPullToRefreshLayout;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 20 + layout.getHeight() * 0.6f, 0));
        // Ends any refresh the pull started, so the next pull in the same test begins from idle.
        layout.setRefreshComplete();
        return shadowOf(activity._suWebView).getReloadInvocations() > reloads;
    }
}
