/*
 * Edits the portal domain that MainApplication uses to build every portal URL. The field starts
 * with the saved or default domain, and Save stores the trimmed text under okulAileDomain and
 * closes the screen.
 */
package com.elnedor.okulaile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elnedor.okulaile.Helpers.ToastHelpers;

/**
 * Shows the portal domain in use and saves a new one.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        final MainApplication mainApplication = (MainApplication) getApplication();
        final EditText domainText = findViewById(R.id.settings_domain);
        domainText.setText(mainApplication.getOkulAileDomain());
        findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = domainText.getText().toString().trim();
                if (TextUtils.isEmpty(domain)) {
                    ToastHelpers.ShowToast(SettingsActivity.this, getString(R.string.settings_empty_domain_message));
                    return;
                }
                // Later URL builds read the domain afresh, so pages loaded after this use the new
                // host, while a page already shown stays as it is.
                mainApplication.SaveStringData("okulAileDomain", domain);
                ToastHelpers.ShowToast(SettingsActivity.this, getString(R.string.settings_saved_message));
                finish();
            }
        });
    }
}
