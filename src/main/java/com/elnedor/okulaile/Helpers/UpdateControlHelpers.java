/*
 * Asks the portal's /appversion endpoint for the newest version code. For a newer build it shows a
 * non-cancelable dialog whose OK button opens the app's store listing, while the cancel button
 * only closes it. Failures of the request, the JSON or the package lookup end the check silently.
 */
package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elnedor.okulaile.Handlers.DataHandler;
import com.elnedor.okulaile.R;
import com.elnedor.okulaile.Tasks.OkulAileRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateControlHelpers {

    /**
     * Asks the portal for the newest version code and, when it is above the installed one, offers
     * the store page.
     */
    public static void CheckUpdate(final Activity activity) {
        new OkulAileRequestTask(activity.getApplication(), "/appversion", "GET", null, new DataHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response arrives some time after the request, so the activity may be closing
                // by then, and no dialog should be shown on it.
                if (response == null || activity.isFinishing())
                    return;
                try {
                    // The response is expected in the form {"Data": {"androidVersionCode": n}},
                    // and a missing key throws and ends the check. Example: a server value of 42
                    // with 41 installed shows the dialog, while 41 or less installed shows
                    // nothing.
                    int newestVersionCode = response.getJSONObject("Data").getInt("androidVersionCode");
                    int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    if (newestVersionCode <= versionCode)
                        return;
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    return;
                }
                AlertDialogHelpers.ShowAlertDialog(activity, -1,
                        activity.getString(R.string.update_title),
                        activity.getString(R.string.update_message),
                        activity.getString(R.string.update_ok),
                        activity.getString(R.string.update_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + activity.getPackageName())));
                            }
                        }, null);
            }

            @Override
            public void onFailure(String error) {
            }
        }).execute();
    }
}
