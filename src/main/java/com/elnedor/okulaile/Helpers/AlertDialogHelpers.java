/*
 * Shows a two-button confirmation dialog that is built in one place, so every prompt behaves the
 * same way.
 */
package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogHelpers {

    /**
     * iconRes -1 shows no icon.
     */
    public static void ShowAlertDialog(Activity activity, int iconRes, String title, String message, String ok, String cancel,
                                       DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog is not cancelable: Back and touches outside it do nothing, so the user must
        // pick a button. A null listener still closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener);
        if (iconRes != -1)
            builder.setIcon(iconRes);
        builder.show();
    }
}
