/*
 * Reports whether the active network is a connected Wi-Fi one; having no network, or being on
 * mobile data, gives false.
 */
package com.elnedor.okulaile.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = NetworkHelpers.getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
