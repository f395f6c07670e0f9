/*
 * Wires the portal WebView. It enables JavaScript and DOM storage, sends the new-video page to the
 * native VideoActivity, ends the pull-to-refresh spinner when a page finishes, and opens a
 * camera-or-files chooser for uploads. Its public fields are shared with the owning activity, and
 * the offline flag tracks whether the bundled offline page or a portal page was loaded last.
 */
package com.elnedor.okulaile.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnedor.okulaile.MainApplication;
import com.elnedor.okulaile.R;
import com.elnedor.video.Activities.VideoActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Sets up activity_main's WebView for the portal and loads its pages: the start page is the
 * redirect path, or "/duvar" without one.
 */
public class SuWebViewBuilder {

    private static final String OFFLINE_PAGE = "file:///android_asset/offline.html";
    /**
     * Matches only at the end of a URL. For example, .../sube/42/yvideo/new and
     * .../sube/42/yvideo/new/?tab=1 both give group 42, while .../yvideo/new/edit does not match.
     */
    private static final Pattern NEW_VIDEO_PAGE = Pattern.compile("/sube/([^/?#]+)/yvideo/new/?(?:[?#].*)?$");

    /**
     * Set by the owning activity and null until then, a case that subMenuDecorate allows for.
     */
    public Menu menu;
    public PullToRefreshLayout mPullToRefreshLayout;
    public Uri mCapturedImageURI;
    public ValueCallback<Uri> mUploadMessagge;
    /**
     * Held from onShowFileChooser until the chooser's result is delivered; the WebView waits for a
     * value on it.
     */
    public ValueCallback<Uri[]> mUploadMessagges;

    private final Activity _activity;
    private final MainApplication _mainApplication;
    private final WebView _suWebView;
    private final String _startPath;
    /**
     * True only between LoadOfflinePage and the next LoadUrlWithOutBaseUrl. Reload and GoBack
     * leave it unchanged.
     */
    private boolean _offlinePageActive;

    public SuWebViewBuilder(final Activity activity, String redirectUrl, boolean sysBaseApp) {
        _activity = activity;
        _mainApplication = (MainApplication) activity.getApplication();
        _startPath = TextUtils.isEmpty(redirectUrl) ? "/duvar" : redirectUrl;
        // Both views come from activity_main, so the activity must have set that layout before
        // building this object.
        _suWebView = activity.findViewById(R.id.webview);
        mPullToRefreshLayout = activity.findViewById(R.id.ptr_layout);
        _suWebView.getSettings().setJavaScriptEnabled(true);
        _suWebView.getSettings().setDomStorageEnabled(true);

        _suWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The new-video page is the native video flow.
                Matcher matcher = NEW_VIDEO_PAGE.matcher(url);
                // Returning false lets the WebView load the URL itself, while true cancels the
                // load once VideoActivity has been opened.
                if (!matcher.find())
                    return false;
                Bundle bundle = new Bundle();
                bundle.putString("subeId", matcher.group(1));
                ActivityHelpers.OpenActivity(_activity, VideoActivity.class, bundle);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPullToRefreshLayout.setRefreshComplete();
            }
        });

        _suWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Because this method returns true, the WebView expects this callback to receive a
                // value, even null, before it will open another chooser.
                mUploadMessagges = filePathCallback;
                // The camera writes here; onActivityResult hands this Uri on when the result has none.
                mCapturedImageURI = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "okulaile_" + System.currentTimeMillis() + ".jpg"));
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentIntent.setType("*/*");
                // Multiple selection is allowed only when the page's file input asks for it.
                contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);

                Intent chooserIntent = Intent.createChooser(contentIntent, _activity.getString(R.string.file_chooser_title));
                // The camera intent is offered next to the content pickers that the chooser lists.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
                // The result returns to the activity's onActivityResult with request code 2888.
                _activity.startActivityForResult(chooserIntent, 2888);
                return true;
            }
        });

        // This runs last, after both clients are set, so the first page already goes through them.
        LoadStartPage();
    }

    public WebView GetWebView() {
        return _suWebView;
    }

    public void LoadStartPage() {
        LoadUrl(_startPath);
    }

    public void LoadOfflinePage() {
        _offlinePageActive = true;
        _suWebView.loadUrl(OFFLINE_PAGE);
    }

    public boolean IsOfflinePageActive() {
        return _offlinePageActive;
    }

    public String GetCurrentUrl() {
        return _suWebView.getUrl();
    }

    public void GoBack() {
        _suWebView.goBack();
    }

    public void LoadUrl(String path) {
        LoadUrlWithOutBaseUrl(_mainApplication.getBaseOkulAileUrl() + path);
    }

    public void LoadUrlWithOutBaseUrl(String url) {
        _offlinePageActive = false;
        _suWebView.loadUrl(url);
    }

    public void Reload() {
        _suWebView.reload();
    }

    public void ExecuteJavaScript(String javaScript) {
        // The script's result is discarded, and like other WebView calls this must run on the UI
        // thread.
        _suWebView.evaluateJavascript(javaScript, null);
    }

    public void RemoveCookieSync() {
        CookieManager.getInstance().removeAllCookies(null);
        // flush writes the cleared store to disk so that the removal outlasts the process.
        CookieManager.getInstance().flush();
    }

    /**
     * Removes the items that the page added to the submenu, and hides it.
     */
    public void subMenuDecorate() {
        if (menu == null)
            return;
        MenuItem subMenuItem = menu.findItem(R.id.action_submenu);
        // The submenu is cleared before it is hidden, so the page has to add its items again.
        subMenuItem.getSubMenu().clear();
        subMenuItem.setVisible(false);
    }
}
