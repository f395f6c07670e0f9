/*
 * Reads the user name and password and posts them to /logon through OkulAileRequestTask. When the
 * response has Success true, it stores the signed-in flag and a copy of the WebView's portal
 * cookies, then replaces the task with MainActivity. A rejected or null response shows an error
 * toast, and a failed request leaves the form as it is.
 */
package com.elnedor.okulaile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elnedor.okulaile.Handlers.DataHandler;
import com.elnedor.okulaile.Helpers.ToastHelpers;
import com.elnedor.okulaile.Tasks.OkulAileRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs the member in with user name and password. The session cookie reaches the WebView
 * through the request's cookie store.
 */
public class LogonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon);
        setTitle(R.string.app_title);
        final MainApplication mainApplication = (MainApplication) getApplication();
        final EditText userNameText = findViewById(R.id.logon_username);
        final EditText passwordText = findViewById(R.id.logon_password);
        findViewById(R.id.logon_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; spaces in the password are kept.
                String userName = userNameText.getText().toString().trim();
                String password = passwordText.getText().toString();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    ToastHelpers.ShowToast(LogonActivity.this, getString(R.string.logon_empty_message));
                    return;
                }
                List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair("UserName", userName));
                parameters.add(new BasicNameValuePair("Password", password));
                new OkulAileRequestTask(mainApplication, "/logon", "POST", parameters, new DataHandler<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // optBoolean gives false when Success is missing, so a body without it
                        // counts as a failed log-on.
                        if (response == null || !response.optBoolean("Success")) {
                            ToastHelpers.ShowToast(LogonActivity.this, getString(R.string.logon_error_message));
                            return;
                        }
                        // Both values are saved before MainActivity starts; apply updates the
                        // in-memory preferences at once, so the next screen can read them.
                        mainApplication.SaveBooleanData("IsAuthenticated", true);
                        // The cookie jar already holds the new session at this point, because the
                        // request's cookie store wrote its cookies back to the WebView.
                        mainApplication.SaveStringData("oaCookieData", CookieManager.getInstance().getCookie(mainApplication.getBaseOkulAileUrl()));
                        // Clearing the task leaves MainActivity as the only screen, so Back does
                        // not return to the log-on form.
                        startActivity(new Intent(LogonActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                }).execute();
            }
        });
    }
}
