/*
 * Colours the activity window's status bar, using either an app colour resource or black.
 */
package com.elnedor.okulaile.Helpers;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elnedor.okulaile.R;

public class ActionBarHelpers {

    /**
     * Gives the status bar the app's colour, or plain black when tint is false.
     */
    public static void tintSystemBars(AppCompatActivity activity, boolean tint) {
        // The colour comes from progress_bar_container_bg, so changing that resource also changes
        // the status bar.
        activity.getWindow().setStatusBarColor(tint
                ? ContextCompat.getColor(activity, R.color.progress_bar_container_bg) : Color.BLACK);
    }
}
