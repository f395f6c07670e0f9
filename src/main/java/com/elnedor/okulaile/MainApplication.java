/*
 * Keeps app-wide state. Values are stored in the private okulaile SharedPreferences file, and the
 * front activity and each activity class's last lifecycle status are held in memory. The portal
 * base URL is always https plus the saved domain, or plus the okulaile_domain resource until a
 * domain is saved.
 */
package com.elnedor.okulaile;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.elnedor.okulaile.Models.ActivityLifeStatus;

import net.gotev.uploadservice.UploadService;

import java.util.HashMap;
import java.util.Map;

/**
 * Application state shared by the screens: the signed-in flag and other saved values, the portal
 * domain and the activity in front.
 */
public class MainApplication extends Application {

    public boolean WebViewAutoReload;
    private Activity currentActivity;
    /**
     * Holds one entry per class, and a later status replaces the earlier one.
     */
    private final Map<Class, ActivityLifeStatus> activityLifeStatuses = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process starts, so it is in place before any upload service call.
        UploadService.NAMESPACE = getPackageName();
    }

    public boolean IsTablet() {
        // True for the large and xlarge screen-size buckets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void SetActivityLifeStatus(Class activityClass, ActivityLifeStatus status) {
        activityLifeStatuses.put(activityClass, status);
    }

    public boolean IsAuthenticated() {
        return getData().getBoolean("IsAuthenticated", false);
    }

    public String GetStringData(String key) {
        // Null when the key was never saved.
        return getData().getString(key, null);
    }

    public void SaveStringData(String key, String value) {
        getData().edit().putString(key, value).apply();
    }

    public void SaveBooleanData(String key, boolean value) {
        getData().edit().putBoolean(key, value).apply();
    }

    public String getOkulAileDomain() {
        return getData().getString("okulAileDomain", getString(R.string.okulaile_domain));
    }

    public String getBaseOkulAileUrl() {
        return "https://" + getOkulAileDomain();
    }

    private SharedPreferences getData() {
        return getSharedPreferences("okulaile", MODE_PRIVATE);
    }
}
