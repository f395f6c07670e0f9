/*
 * Answers whether an active network is connected and can also tell the user by toast when it is
 * not. Connectivity reuses the same lookup.
 */
package com.elnedor.okulaile.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnedor.okulaile.R;

public class NetworkHelpers {

    public static boolean CheckNetwork(Context context, boolean showMessage) {
        NetworkInfo info = getNetworkInfo(context);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage)
            ToastHelpers.ShowToast(context, context.getString(R.string.network_error_message));
        return connected;
    }

    static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
