/*
 * Queues a WebView download with DownloadManager into the public Downloads folder. The portal
 * cookies and the page's user agent are passed along so the server sees the same session, and a
 * toast confirms the download was queued.
 */
package com.elnedor.okulaile.Helpers;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.elnedor.okulaile.MainApplication;
import com.elnedor.okulaile.R;

/**
 * Hands a page's downloads to DownloadManager, with the portal's cookies, once storage
 * permission is granted.
 */
public class OkulAileDownloadListener implements DownloadListener {

    private final MainApplication _mainApplication;
    private final Activity _activity;
    private final int _permissionRequestCode;

    public OkulAileDownloadListener(MainApplication mainApplication, Activity activity, int permissionRequestCode) {
        _mainApplication = mainApplication;
        _activity = activity;
        _permissionRequestCode = permissionRequestCode;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Without the permission, this asks for it and returns, so the download does not start.
        // The user has to tap the link again after granting it.
        if (!PermissionHelpers.CheckPermissions(_activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, _permissionRequestCode))
            return;
        // The file name is taken from Content-Disposition or from the URL, with mimeType helping
        // to pick the extension.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // DownloadManager fetches the file outside the WebView, so it has no session unless the
        // cookies are copied in here. They are taken for the base portal URL, not for the download
        // URL.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(_mainApplication.getBaseOkulAileUrl()));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) _activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        ToastHelpers.ShowToast(_activity, _activity.getString(R.string.download_started_message));
    }
}
