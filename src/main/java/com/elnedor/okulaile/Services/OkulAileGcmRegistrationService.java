/*
 * Runs on the IntentService worker thread, so the blocking token request stays off the main
 * thread, then posts the token to /RegisterMobileDevice through OkulAileRequestTask. Intents are
 * handled one after another, and the service stops itself when none are left.
 */
package com.elnedor.okulaile.Services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elnedor.okulaile.Handlers.DataHandler;
import com.elnedor.okulaile.MainApplication;
import com.elnedor.okulaile.R;
import com.elnedor.okulaile.Tasks.OkulAileRequestTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets this install's push token and registers it with the portal. The token is saved as
 * "deviceRegistrationId" once the portal has it; log off removes it there.
 */
public class OkulAileGcmRegistrationService extends IntentService {

    public OkulAileGcmRegistrationService() {
        super("OkulAileGcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final MainApplication mainApplication = (MainApplication) getApplication();
        final String token;
        try {
            // A failed token fetch is logged and ends this run; nothing here schedules a retry.
            token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (IOException e) {
            Log.e("okulAile", "GCM token", e);
            return;
        }
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("DeviceRegistrationId", token));
        new OkulAileRequestTask(mainApplication, "/RegisterMobileDevice", "POST", parameters, new DataHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The token is stored only after a non-null response, so a stored value means the
                // portal answered for it. A failed post leaves any earlier value in place.
                if (response != null)
                    mainApplication.SaveStringData("deviceRegistrationId", token);
            }

            @Override
            public void onFailure(String error) {
            }
        }).execute();
    }
}
