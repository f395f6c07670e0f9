package com.elnedor.okulaile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends PortalTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensTheWallWithTheActionBar() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url("/duvar"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Okul Aile", activity.getTitle().toString());
    }
}
