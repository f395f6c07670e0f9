/*
 * Builds the about screen's text by filling the about_text format with the app title and the
 * installed version name, which is read from the package manager.
 */
package com.elnedor.okulaile;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's title and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the text is still shown, with an empty
            // version.
            versionName = "";
        }
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_text, getString(R.string.app_title), versionName));
    }
}
