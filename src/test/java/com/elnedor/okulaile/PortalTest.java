/*
 * Base for the Robolectric tests. Before each test it starts a PortalStandIn HTTPS server with a
 * fixed member and a newest version code, and saves localhost:port as the app's okulAileDomain so
 * that every app request reaches it. Subclasses use url to build expected addresses, signIn and
 * request to reach the portal through the app's own OkulAileRequestTask, and await to wait for
 * answers from other threads while the main looper keeps running.
 */
package com.elnedor.okulaile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.elnedor.okulaile.Handlers.DataHandler;
import com.elnedor.okulaile.Tasks.OkulAileRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import portal.PortalStandIn;

/**
 * Starts the stand-in portal (member veli / 1234) and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    protected PortalStandIn portal;
    protected MainApplication app;

    @Before
    public void startPortal() {
        startPortal(1);
    }

    /** (Re)starts the portal with the given newest app version code. */
    protected void startPortal(int newestVersionCode) {
        if (portal != null)
            portal.stop();
        // Port 0 lets the system pick the port, which is read back through port(); the keystore
        // path and password come from system properties.
        portal = new PortalStandIn(0, System.getProperty("portal.keystore"), System.getProperty("portal.storepass"),
                "veli", "1234", newestVersionCode).start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Saved on every start, because a restart with another version code gets a new port.
        app.SaveStringData("okulAileDomain", "localhost:" + portal.port());
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    protected String url(String path) {
        return "https://localhost:" + portal.port() + path;
    }

    /** Signs in as LogonActivity does: POST /logon, whose cookie reaches CookieManager. */
    protected void signIn() {
        // The request itself leaves the session cookie in CookieManager; only the IsAuthenticated
        // flag has to be saved by hand.
        request("/logon", "POST", new BasicNameValuePair("UserName", "veli"), new BasicNameValuePair("Password", "1234"));
        app.SaveBooleanData("IsAuthenticated", true);
    }

    /** Sends a request through the app's OkulAileRequestTask and waits for its answer. */
    protected JSONObject request(String path, String method, NameValuePair... parameters) {
        // One-element arrays let the anonymous callback write back; request returns whatever
        // onSuccess received, which may be null.
        final JSONObject[] answer = new JSONObject[1];
        final boolean[] done = new boolean[1];
        new OkulAileRequestTask(app, path, method, Arrays.asList(parameters), new DataHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
                done[0] = true;
            }

            @Override
            public void onFailure(String error) {
            }
        }).execute();
        await(() -> done[0]);
        return answer[0];
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 20 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Idling delivers results that other threads posted to the main looper; the 20 ms
            // sleep gives those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
