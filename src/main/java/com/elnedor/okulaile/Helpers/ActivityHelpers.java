/*
 * Starts screens through one intent builder that attaches an optional Bundle of extras. The
 * overloads differ only in whether a result is expected and whether the task is reset for log-on.
 */
package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnedor.okulaile.LogonActivity;

public class ActivityHelpers {

    public static void OpenActivity(Activity activity, Class<?> activityClass) {
        OpenActivity(activity, activityClass, null);
    }

    public static void OpenActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        activity.startActivity(createIntent(activity, activityClass, bundle));
    }

    /**
     * The started screen's result comes back to the caller's onActivityResult with this
     * requestCode.
     */
    public static void OpenActivityForResult(Activity activity, Class<?> activityClass, int requestCode, Bundle bundle) {
        activity.startActivityForResult(createIntent(activity, activityClass, bundle), requestCode);
    }

    /**
     * Opens the log-on screen as the only screen of the task and closes the calling one.
     */
    public static void OpenLogonActivity(Activity activity) {
        Intent intent = createIntent(activity, LogonActivity.class, null);
        // Clearing the task removes every screen below the log-on screen, so Back cannot return to
        // a signed-in page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private static Intent createIntent(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        // A null bundle leaves the intent without extras.
        if (bundle != null)
            intent.putExtras(bundle);
        return intent;
    }
}
