/*
 * Hosts the app's web pages in a WebView made by SuWebViewBuilder and wires the native shell
 * around it: the action bar, the notification badge, pull-to-refresh, network changes and photo
 * uploads. The start page comes from a notification extra or a deep link, and is fixed before the
 * builder is created. Menu presses become page loads or JavaScript calls. In the other direction,
 * page scripts call SuJsinterface to change menu items, the title and refresh, or to open the
 * media picker. The application's WebViewAutoReload flag is set true in onPause and cleared by
 * launches and results, and onResume reads it to decide on a reload. Picked photos are
 * base64-encoded into multipleImageQueue and posted in chunks, and a counter closes the progress
 * dialog once every image has been reported as uploaded.
 */
package com.elnedor.okulaile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.utils.L;
import com.elnedor.okulaile.Broadcasts.NetworkBroadcastReceiver;
import com.elnedor.okulaile.Handlers.DataHandler;
import com.elnedor.okulaile.Helpers.ActionBarHelpers;
import com.elnedor.okulaile.Helpers.ActivityHelpers;
import com.elnedor.okulaile.Helpers.ImageHelpers;
import com.elnedor.okulaile.Helpers.NetworkHelpers;
import com.elnedor.okulaile.Helpers.OkulAileDownloadListener;
import com.elnedor.okulaile.Helpers.PermissionHelpers;
import com.elnedor.okulaile.Helpers.SuWebViewBuilder;
import com.elnedor.okulaile.Helpers.ToastHelpers;
import com.elnedor.okulaile.Helpers.UpdateControlHelpers;
import com.elnedor.okulaile.Models.ActivityLifeStatus;
import com.elnedor.okulaile.Models.BroadcastsNames;
import com.elnedor.okulaile.Models.GalleryDataTransfer;
import com.elnedor.okulaile.Models.UploadProgressBarStatuses;
import com.elnedor.okulaile.Services.OkulAileGcmRegistrationService;
import com.elnedor.okulaile.Tasks.OkulAileRequestTask;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MainActivity extends AppCompatActivity implements OnRefreshListener, UploadStatusDelegate {

    private static final String TAG = "MainActivity";
    /**
     * Request codes passed to PermissionHelpers.CheckPermissions and to OkulAileDownloadListener.
     * onRequestPermissionsResult switches on them to tell the two prompts apart.
     */
    private static final int PERMISSIONS_REQUEST_MediaPickerDialog = 10;
    private static final int PERMISSIONS_REQUEST_DownloadManager = 20;
    WebView _suWebView;
    ActionBar _actionBar;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ProgressBar mRegistrationProgressBar;
    private TextView mInformationTextView;
    private MainApplication mainApplication;
    /**
     * Reassigned to the newest instance in each onCreate and handed out by getInstance.
     */
    private static MainActivity mainActivity;
    private  NetworkBroadcastReceiver networkBroadcastReceiver;
    private Activity activity;
    private NumberProgressBar numberProgressBar;
    private LinearLayout progressBarContainer;
    private TextView progressTitleTxt;
    Menu _menu;

    /**
     * Maps a menu item id to the extra data a page sent through actionBarMenuItemSetVisible. The
     * back-item branch of onOptionsItemSelected reads the entry and removes it.
     */
    Map<Integer, String> appSettings = new HashMap<Integer, String>();
    SuWebViewBuilder suWebViewBuilder;
    Dialog mediaPickerDialog;
    static final int REQUEST_IMAGE_CAPTURE = 111;
    /**
     * Read from resources in onCreate. It is passed to SuWebViewBuilder, and when false it makes
     * setActionBarTitle ignore page titles.
     */
    boolean sys_base_app = true;
    /**
     * File URI handed to the camera as its output target; onActivityResult reads its path after a
     * REQUEST_IMAGE_CAPTURE result.
     */
    Uri takePhotoUri;
    /**
     * Holds base64 images keyed mfile_0, mfile_1 and so on, filled by UploadImagesFromPath and
     * drained chunk by chunk by MultipleImagesChuksDivideAfterUpload.
     */
    Queue<NameValuePair> multipleImageQueue;
    /**
     * Maximum number of images per POST. The album id pair is appended after the images, so a full
     * chunk carries 6 pairs.
     */
    int chunkItemSize = 5;
    ProgressDialog progressDialog;
    /**
     * uploadedImageCount grows with each successful chunk and is compared against
     * totalSelectedImageCount; both return to 0 once they match.
     */
    int uploadedImageCount = 0;
    int totalSelectedImageCount = 0;
    public static final int REQUEST_NEW_ALBUM_CREATE = 222;
    /**
     * Static, so the badge count outlives a single activity instance; onCreateOptionsMenu draws
     * it.
     */
    static int mNotifCount;


    /**
     * The start URL must be settled before SuWebViewBuilder is constructed, because the builder
     * takes it as an argument. The download listener, the JS bridge and pull-to-refresh all need
     * the WebView and layout that the builder creates, so they come after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        mainActivity = this;
        setTitle(getString(R.string.app_title));

        mainApplication = (MainApplication) getApplication();
        sys_base_app= getResources().getBoolean(R.bool.sys_base_app);
        setContentView(R.layout.activity_main);
        progressTitleTxt = findViewById(R.id.pogress_title);
        numberProgressBar = findViewById(R.id.progress_numberbar);
        progressBarContainer = findViewById(R.id.progress_bar_container);


        //region GCM Notification Redirect
        String _redirectUrl = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String actionType = extras.getString("actionType");
            _redirectUrl = extras.getString("redirectPath");
            // A notification redirect is kept only when actionType is exactly "redirectPath" and
            // the path passes isAppPath. Any other extras reset the path to "", so the builder
            // gets an empty start URL.
            if( !TextUtils.isEmpty(actionType) && actionType.equals("redirectPath") && isAppPath(_redirectUrl)){
                Log.d("okulAile","notification Clicked");
                // Clearing the flag keeps onResume from swapping the redirected page for a wall
                // reload.
                mainApplication.WebViewAutoReload = false;
                // A path containing both "/yvideo" and "/edit" also hides the upload progress
                // strip.
                if(_redirectUrl.contains("/yvideo") && _redirectUrl.contains("/edit"))
                    HideProgressBarContainer();

            }
            else
                _redirectUrl= "";

        }


        // deep link: the "type" query parameter selects the start page
        Intent intent = getIntent();
        String action = intent.getAction();
        // For a VIEW intent the "type" query parameter overrides any notification path: "100"
        // gives "/okulaile" and "200" gives "/duvar/?redirectPay=true". Other values keep whatever
        // _redirectUrl already holds.
        if(Intent.ACTION_VIEW.equals(action)) {
            String payType = intent.getData().getQueryParameter("type");
            if("100".equals(payType))
                _redirectUrl =  "/okulaile";
            else if("200".equals(payType))
                _redirectUrl = "/duvar/?redirectPay=true";
        }


        //endregion

        suWebViewBuilder = new SuWebViewBuilder(this,_redirectUrl, sys_base_app);

        // Each mode id drives both the action bar and the page: 0 and 20 reload the start page and
        // 10 shows the offline page. Any other id does nothing. The receiver is registered in
        // onResume and unregistered in onPause.
        networkBroadcastReceiver = new NetworkBroadcastReceiver(){

            @Override
            protected void onAction(int modeId) {
                switch (modeId){
                    case 0:
                        actionBarChangeMode(0);
                        suWebViewBuilder.LoadStartPage();
                        break;
                    case 10:
                        actionBarChangeMode(10);
                        suWebViewBuilder.LoadOfflinePage();
                        break;
                    case 20:
                        actionBarChangeMode(20);
                        suWebViewBuilder.LoadStartPage();
                        break;
                }
            }
        };


        // With no network at launch, the offline page is shown at once instead of waiting for a
        // connectivity broadcast.
        if(!NetworkHelpers.CheckNetwork(this,false))
            suWebViewBuilder.LoadOfflinePage();

        // checkPlayServices can show an error dialog or finish the activity. The registration
        // service starts only when it returns true.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intentGcm = new Intent(this, OkulAileGcmRegistrationService.class);
            startService(intentGcm);
        }
        // The queue must exist before any picker or camera result reaches UploadImagesFromPath.
        multipleImageQueue = new LinkedList<>();
        _actionBar = getSupportActionBar();
        // Phones get the home-as-up arrow, which opens the page menu through showMainMenu. Pages
        // can still toggle it later through setDisplayHomeAsUpEnabled.
        if(!mainApplication.IsTablet())
            _actionBar.setDisplayHomeAsUpEnabled(true);

        // Not cancelable, so the dialog closes only through hideProgressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        _suWebView = suWebViewBuilder.GetWebView();
        // The listener gets PERMISSIONS_REQUEST_DownloadManager so that a permission prompt it
        // raises returns to the matching case of onRequestPermissionsResult.
        _suWebView.setDownloadListener(new OkulAileDownloadListener(mainApplication, activity, PERMISSIONS_REQUEST_DownloadManager));
        //region WebView Js Interface Methods

        SuJsinterface jsinterface = new SuJsinterface();
        // Page scripts reach the SuJsinterface methods under the global name suJsinterface.
        _suWebView.addJavascriptInterface(jsinterface, "suJsinterface");

        //endregion

        //region Pull To Refresh Layer Settings

        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .options(Options.create()
                        .scrollDistance(.5f)
                        .build())
                .setup(suWebViewBuilder.mPullToRefreshLayout);

        //endregion

        mainApplication.setCurrentActivity(this);

        // Fires an asynchronous request; the badge updates later through setNotifCount when the
        // reply arrives.
        GetMemberNotificationCount();
        mainApplication.SetActivityLifeStatus(getClass(), ActivityLifeStatus.onCreate);
        mediaPickerDialog = new Dialog(this);
        Log.d("okulAile", "onCreate begin");
        // Cleared again so the first onResume after creation does not treat the launch as a return
        // from the background.
        mainApplication.WebViewAutoReload = false;
        UpdateControlHelpers.CheckUpdate(this);

        // Only on API level 23 exactly, the WebView's long clicks are consumed by returning true,
        // so its default long-press handling does not run.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            _suWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

    }

    /**
     * Back leaves the activity on the wall page ("/duvar") or when the WebView has no history, and
     * otherwise steps back in the page. While the offline page is active, or the current URL is
     * empty, the press is swallowed and nothing happens.
     */
    @Override
    public void onBackPressed() {
        if(suWebViewBuilder != null && !suWebViewBuilder.IsOfflinePageActive() && !TextUtils.isEmpty(suWebViewBuilder.GetCurrentUrl())){
            if(suWebViewBuilder.GetCurrentUrl().endsWith("/duvar")){
                super.onBackPressed();
                return;
            }
             else if (_suWebView.canGoBack())
            {
                suWebViewBuilder.GoBack();
            }
            else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Registers the receivers that onPause removes, then acts on the reload flag and re-checks the
     * network, in that order.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        mainApplication.SetActivityLifeStatus(getClass(), ActivityLifeStatus.onResume);
        registerRecievers();

        // The flag is true only after an onPause that no launch or result has cleared since. Then
        // only a page whose URL ends in "duvar" is reloaded; other pages are left alone, but the
        // flag is still cleared.
        if(mainApplication.WebViewAutoReload){
            Log.d("okulAile", "onResume reloaded webview");
            String url = _suWebView.getUrl();
            L.d("okulAile", url);
            if(suWebViewBuilder != null && !TextUtils.isEmpty(url) && url.endsWith("duvar")){
                suWebViewBuilder.LoadUrl("/duvar");
                hideProgressDialog();
            }
            mainApplication.WebViewAutoReload = false;
        }

        //network ile alakalı durumları idara eden blok
        if(suWebViewBuilder.IsOfflinePageActive() && NetworkHelpers.CheckNetwork(this,false)){
            suWebViewBuilder.LoadUrl("/duvar");
            actionBarChangeMode(0);
        }
        else if(!NetworkHelpers.CheckNetwork(this,false)){
            suWebViewBuilder.LoadOfflinePage();
            actionBarChangeMode(10);
        }
        Log.d("okulAile", "onResume begin");
        IntentFilter filter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.AIRPLANE_MODE");

        IntentFilter sIntentFilter = new IntentFilter();
        sIntentFilter.addAction(BroadcastsNames.Upload);
    }

    /**
     * Mode 0 tints the system bars and shows the action bar, 10 untints them and hides the bar,
     * and 20 untints them but shows the bar. Any other id changes nothing.
     */
    private void actionBarChangeMode(int modeId) {
        switch (modeId){
            case 0:
                ActionBarHelpers.tintSystemBars((AppCompatActivity) activity, true);
                _actionBar.show();
                break;
            case 10:
                ActionBarHelpers.tintSystemBars((AppCompatActivity) activity, false);
                _actionBar.hide();
                break;
            case 20:
                ActionBarHelpers.tintSystemBars((AppCompatActivity) activity, false);
                _actionBar.show();
                break;
            default:
                break;

        }
    }

    /**
     * Setting WebViewAutoReload here arms the wall reload for the next onResume. The network
     * receiver is unregistered to balance registerRecievers in onResume.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        mainApplication.SetActivityLifeStatus(getClass(), ActivityLifeStatus.onPause);
        mainApplication.WebViewAutoReload = true;
        Log.d("okulAile", "onPause begin");
        if(networkBroadcastReceiver != null){
            unregisterReceiver(networkBroadcastReceiver);
        }
        hideProgressDialog();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
       mainApplication.SetActivityLifeStatus(getClass(), ActivityLifeStatus.onDestroy);
       super.onDestroy();
    }

    @Override
    protected void onStop() {
        mainApplication.SetActivityLifeStatus(getClass(), ActivityLifeStatus.onStop);
        super.onStop();
    }

    /**
     * Stores the menu for SuJsinterface and the builder, both of which change its items later. The
     * badge text hides when mNotifCount is 0, and tapping the bell opens "/notification".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        _menu = menu;
        suWebViewBuilder.menu = menu;
        MenuItem mNotificationMenuItem = menu.findItem(R.id.notification_count);
        MenuItemCompat.setActionView(mNotificationMenuItem,
                R.layout.notification_count_layout);
        RelativeLayout notifCount = (RelativeLayout)
                MenuItemCompat.getActionView(mNotificationMenuItem);
        TextView tv = notifCount.findViewById(R.id.hotlist_hot);
        tv.setText(String.valueOf(mNotifCount));

        if(mNotifCount == 0) {
            tv.setVisibility(View.GONE);
        }else {
            tv.setVisibility(View.VISIBLE);
        }


        notifCount.findViewById(R.id.hotlist_bell).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        suWebViewBuilder.LoadUrl("/notification");
                    }
                }
        );


        return true;
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, and that redraws the badge with
     * the new count.
     */
    public void setNotifCount(int count){
        mNotifCount = count;
        invalidateOptionsMenu();
    }


    /**
     * Each item becomes a page load, a JavaScript call or another activity. Every branch falls
     * through to super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            suWebViewBuilder.ExecuteJavaScript("showMainMenu(true)");
        }
        else if(id == R.id.action_updateinfo){
            suWebViewBuilder.LoadUrl("/ymembersettings/me/edit");
        }
        else if (id == R.id.action_logoff) {
            LogOffDevice();
        }
        else if (id == R.id.action_wall) {
            suWebViewBuilder.LoadUrl("/duvar");
        }
        else if(id == R.id.action_newmessages){
            suWebViewBuilder.ExecuteJavaScript("newMessage()");
        }
        else if(id == R.id.action_back){
            // The extra data a page stored picks the JavaScript back handler; with none stored,
            // hideMainSubMenu runs. The entry is removed after use, even for an unrecognised
            // value, which then calls nothing. The next back press therefore uses hideMainSubMenu
            // unless the page stores a new value.
            String menuType = appSettings.get(id);
            if(menuType==null){
                suWebViewBuilder.ExecuteJavaScript("hideMainSubMenu()");
            }
            else{
                if(menuType.equals("messageBackToRoom"))
                    suWebViewBuilder.ExecuteJavaScript("messageBackToRoom()");
                else if (menuType.equals("hideModalBox"))
                    suWebViewBuilder.ExecuteJavaScript("hideModalBox()");
                else if (menuType.equals("newMessageBack"))
                    suWebViewBuilder.ExecuteJavaScript("newMessageBack()");
                appSettings.remove(id);
            }
        }
        else if(id == R.id.action_messages){
            suWebViewBuilder.LoadUrl("/messaging");
        }
        else if(id == R.id.action_select){
            suWebViewBuilder.ExecuteJavaScript("hideModalBox()");
        }
        else if(id == R.id.action_info){
            ActivityHelpers.OpenActivity(this, AboutActivity.class);
        }
        else if(id == R.id.notification_count){
            suWebViewBuilder.LoadUrl("/notification");
        }
        else if(id == R.id.action_feedback){
            // Builds arguments such as 'android-phone' and
            // 'sdkVersion=30;device=…;model=…;product=…;manufacturer=…' and wraps them in single
            // quotes inside the openSuportForm call.
            String deviceType = mainApplication.IsTablet() ? "android-tablet" : "android-phone";
            String detail = "sdkVersion="+ Build.VERSION.SDK_INT+ ";device=" + Build.DEVICE + ";model="+Build.MODEL+ ";product="+Build.PRODUCT
                    + ";manufacturer="+ Build.MANUFACTURER;
            suWebViewBuilder.ExecuteJavaScript("openSuportForm('"+deviceType+"','"+ detail +"')");
        }
        else if(id == R.id.action_settings){
           ActivityHelpers.OpenActivity(this, SettingsActivity.class);
        }
        else if(id == R.id.action_speedtest){
            ActivityHelpers.OpenActivity(this, SpeedTestActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefreshStarted(View view) {
        suWebViewBuilder.Reload();
    }

    /**
     * Handles, in turn, the WebView file chooser (request 2888), the media permission code, the
     * album picker (2000), the camera, and new-album creation. The branches that start uploads
     * also clear the reload flag so onResume leaves the page alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // file chooser result of the web view
        if (requestCode == 2888) {
            mainApplication.WebViewAutoReload = false;
            // Starts as an empty array and becomes null when the chooser was cancelled, so both
            // upload callbacks are answered with null.
            Uri[] results = new Uri[]{};

            if (resultCode != MainActivity.RESULT_OK) {
                results = null;
            } else {
                try{
                    ClipData clipData = null;
                    if(data != null)
                        clipData = data.getClipData();

                    // A single pick uses the intent's Uri. When the intent or its Uri is null, it
                    // falls back to the builder's mCapturedImageURI. Several picks arrive as
                    // ClipData, and each item's Uri is copied in order.
                    if (clipData == null) {
                        Uri imageUri = data == null ? null : data.getData();
                        imageUri = imageUri == null ? this.suWebViewBuilder.mCapturedImageURI : imageUri;
                        results = new Uri[]{imageUri};
                    } else {
                        int numSelectedFiles = clipData.getItemCount();
                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < numSelectedFiles; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            results[i] = uri;
                        }
                    }
                }
                catch (Exception ex){
                    ToastHelpers.ShowToast(activity,getString(R.string.error_general_message));
                }
            }

            // Web file inputs wait on these callbacks, so each one present receives a value. The
            // multi-file callback gets the whole array and the single-file callback gets the first
            // Uri. Only mUploadMessagge is reset afterwards.
            if (results == null) {
                if (this.suWebViewBuilder.mUploadMessagge != null)
                    this.suWebViewBuilder.mUploadMessagge.onReceiveValue(null);
                if(this.suWebViewBuilder.mUploadMessagges != null)
                    this.suWebViewBuilder.mUploadMessagges.onReceiveValue(null);
            } else {

                if (this.suWebViewBuilder.mUploadMessagges != null)
                    this.suWebViewBuilder.mUploadMessagges.onReceiveValue(results);
                if (this.suWebViewBuilder.mUploadMessagge != null)
                    this.suWebViewBuilder.mUploadMessagge.onReceiveValue(results[0]);

                this.suWebViewBuilder.mUploadMessagge = null;
            }
        }
        else if (requestCode == PERMISSIONS_REQUEST_MediaPickerDialog) {
            if(data == null)
                return;
        } else if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            mainApplication.WebViewAutoReload = false;
            // Get a list of picked images
            showProgressDialog(getString(R.string.progress_message_uploadphotos));
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            List<String> imagePathList = new ArrayList<String>();
            for (Image img: images)
            {
                imagePathList.add(img.path);
            }
            UploadImagesFromPath(imagePathList);

        } else if (requestCode == REQUEST_IMAGE_CAPTURE &&  resultCode == RESULT_OK) {

            mainApplication.WebViewAutoReload = false;
            showProgressDialog(getString(R.string.progress_message_uploadphotos));
            // The camera wrote to takePhotoUri, so its path is the image. Without a URI, the
            // spinner is closed because no upload will close it.
            if(takePhotoUri != null){
                String imagePath = takePhotoUri.getPath();
                List<String> imagePathList = new ArrayList<String>();
                imagePathList.add(imagePath);
                UploadImagesFromPath(imagePathList);
            } else
                hideProgressDialog();
        }
        else if (requestCode == REQUEST_NEW_ALBUM_CREATE &&  !TextUtils.isEmpty(GalleryDataTransfer.GalleryListUrl)) {
            suWebViewBuilder.LoadUrlWithOutBaseUrl(GalleryDataTransfer.GalleryListUrl);
            GalleryDataTransfer.GalleryListUrl =null;
        }



    } // end onActivityResult

    private static boolean isAppPath(String path) {
        return path != null && path.startsWith("/") && !path.startsWith("//") && !path.startsWith("/\\");
    }

    /**
     * Returns false both when the error can be resolved, after showing its dialog, and when it
     * cannot, after finishing the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Skipped for signed-out users. The count is read from Data.glcount, while a null reply, bad
     * JSON or a failure leaves the badge unchanged.
     */
    private void GetMemberNotificationCount() {
        if(!mainApplication.IsAuthenticated())
            return;

        OkulAileRequestTask requestTask = new OkulAileRequestTask(getApplication(),"/notificationcount", "GET",null, new DataHandler<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                if(response == null)
                    return;

                try{
                    int glcount = response.getJSONObject("Data").getInt("glcount");
                    setNotifCount(glcount);
                }
                catch (JSONException jsonEx){

                }

            }

            @Override
            public void onFailure(String error) {

            }
        });

        requestTask.execute();
    }

    /**
     * The DELETE runs asynchronously, and the cookies are removed only if it succeeds. The local
     * sign-out happens at once without waiting: the auth flag and cookie data are cleared and the
     * logon screen opens. Any exception from badge removal is ignored.
     */
    private void LogOffDevice() {
        String deviceId = mainApplication.GetStringData("deviceRegistrationId");
        OkulAileRequestTask requestTask = new OkulAileRequestTask(getApplication(),"/RegisterMobileDevice/0?DeviceRegistrationId="+deviceId, "DELETE",null, new DataHandler<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                suWebViewBuilder.RemoveCookieSync();

            }

            @Override
            public void onFailure(String error) {
            }
        });

        requestTask.execute();

        mainApplication.SaveBooleanData("IsAuthenticated", false);
        mainApplication.SaveStringData("oaCookieData", null);
        ActivityHelpers.OpenLogonActivity(this);
        try {
            ShortcutBadger.removeCount(this);
        }
        catch (Exception exception){};
    }

    /**
     * Returns early when permissions are missing. onRequestPermissionsResult calls this method
     * again once they are granted. The camera option writes to a new timestamped .jpg in the
     * external storage root. The gallery option allows up to 30 images and reports back under
     * request code 2000.
     */
    public void MediaPickerDialog() {
        boolean hasPermission = PermissionHelpers.CheckPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_MediaPickerDialog);
        if (!hasPermission) {
            return;
        }

        mediaPickerDialog.setContentView(R.layout.gallery_dialog_layout);
        mediaPickerDialog.setTitle("Fotoğraf Yükleyin");

        mediaPickerDialog.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "okulaile_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        });

        mediaPickerDialog.findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), AlbumSelectActivity.class);
                //set limit on number of images that can be selected
                intent.putExtra("limit", 30);
                startActivityForResult(intent, 2000);
            }
        });

        mediaPickerDialog.show();

    }

    public void UploadImagesFromPath(List<String> imagePathList){

        String jsonOrderPicture = new JSONArray(imagePathList).toString();
        String albumId= "0";
        try {
            String currentUrl = suWebViewBuilder.GetCurrentUrl();
            URI uri = new URI( currentUrl);
            String path = uri.getPath();
            String[] split = path.split("/");
            albumId= split[split.length - 1];


        }
        catch (URISyntaxException exception){
            ToastHelpers.ShowToast(activity,getString(R.string.error_general_message));
            return;
        }

        int order = 0;
        for (String imagePath :imagePathList) {
            File imageFile = new File(imagePath);
            int orientation = ImageHelpers.getCameraPhotoOrientation(imageFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels,
            // before rotation and resizing.
            options.inSampleSize = 2;
            final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            Bitmap decodedBitmap  = ImageHelpers.rotateBitmap(bitmap,orientation);
            if(decodedBitmap ==null)
                continue;
            Bitmap cropedBitmap = ImageHelpers.getResizedBitmap(decodedBitmap, 1920, 1080);

            if(cropedBitmap == null)
                continue;

            String encodedfile= ImageHelpers.bitmapToBase64String(cropedBitmap);
            // order advances only for images that were encoded, so a skipped file leaves no gap:
            // three paths with the second failing give mfile_0 and mfile_1.
            String key = "mfile_" + order;
            multipleImageQueue.add(new BasicNameValuePair(key, encodedfile));
            cropedBitmap.recycle();
            bitmap.recycle();
            order++;
        }

        // Becomes the target that the upload success callback counts toward.
        totalSelectedImageCount = order;
        // With nothing encoded no chunk is sent, so no reply would close the progress dialog.
        if(order == 0)
            hideProgressDialog();

        // Queues every chunk request right away. The notification POST below is also sent without
        // waiting for those uploads to finish.
        MultipleImagesChuksDivideAfterUpload(albumId);

        //http notification
        OkulAileRequestTask uploadNotificationRequestTask = new OkulAileRequestTask(getApplication(),"/YAlbumPictureNotification?albumId="+ albumId,"POST",null, new DataHandler<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {

            }
            @Override
            public void onFailure(String error) {

            }
        });

        uploadNotificationRequestTask.execute();


    }

    /**
     * Takes up to chunkItemSize images, appends the albumId pair, sends the chunk, and then calls
     * itself until the queue is empty. For example, 12 images give chunks of 5, 5 and 2, which
     * means three POSTs, and the fourth call returns at once.
     */
    private void MultipleImagesChuksDivideAfterUpload(String albumId) {
        List<NameValuePair> uplist = new ArrayList<>();
        int queueSize = multipleImageQueue.size();
        if(queueSize == 0)
            return;

        for (int i = 0; i < queueSize; i++) {
            uplist.add(multipleImageQueue.poll());
            if(uplist.size() == chunkItemSize)
                break;
        }
        uplist.add(new BasicNameValuePair("albumId",albumId));
        UploadImageFromOkulAileServer(uplist);
        MultipleImagesChuksDivideAfterUpload(albumId);

    }


    /**
     * Each reply adds the chunk size minus the albumId entry, so 5 images plus the id add 5. When
     * the sum reaches the total, the picker closes, the page reloads, the spinner hides and both
     * counters reset. A failed chunk only shows a toast and adds nothing.
     */
    private void UploadImageFromOkulAileServer(final List<NameValuePair> listBase64ImageNameValues) {
        OkulAileRequestTask requestTask = new OkulAileRequestTask(this.getApplication(), "/yalbumpicturemobile/new", "POST",
                listBase64ImageNameValues, new DataHandler<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                // the last entry of each chunk is the album id, not an image
                uploadedImageCount += listBase64ImageNameValues.size()-1;
                if(uploadedImageCount == totalSelectedImageCount){
                    mediaPickerDialog.dismiss();
                    suWebViewBuilder.Reload();
                    hideProgressDialog();
                    uploadedImageCount = 0;
                    totalSelectedImageCount = 0;
                }


            }

            @Override
            public void onFailure(String error) {
                ToastHelpers.ShowToast(activity, "Bir problem oluştu");

            }
        });

        requestTask.execute();
    }

    /**
     * Dismisses the media picker first, so the spinner replaces it.
     */
    void showProgressDialog(String message) {
        mediaPickerDialog.dismiss();
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Dismisses only a showing dialog of a live activity, so extra calls from onPause, onResume or
     * an empty upload do nothing.
     */
    void hideProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            progressDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // When the grant arrives, the picker dialog is reopened. An empty result array means
            // the prompt was cancelled and is treated as a denial.
            case PERMISSIONS_REQUEST_MediaPickerDialog: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaPickerDialog();

                } else {
                    ToastHelpers.ShowToast(activity,getString(R.string.permission_request_mediaPickerDialog_message));
                }
                return;
            }
            case PERMISSIONS_REQUEST_DownloadManager: {
                // If request is cancelled, the result arrays are empty.
                mainApplication.WebViewAutoReload = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastHelpers.ShowToast(activity,getString(R.string.permission_request_downloadmanager_success_message));

                } else {
                    ToastHelpers.ShowToast(activity,getString(R.string.permission_request_mediaPickerDialog_message));
                }
                return;
            }

        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so each registration has a matching
     * removal.
     */
    private void registerRecievers() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkBroadcastReceiver, intentFilter);
    }

    public static MainActivity getInstance(){
        return mainActivity;
    }


    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {

    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

    }

    /**
     * The background colour is reset on every call, which clears an earlier red error. Active
     * shows the strip. Finish forces 100% and makes a tap open actionLink and hide the strip.
     * Error turns the strip red, hides the bar and makes a tap hide the strip.
     */
    public void UpdateProgressView(String title, int progress, int status, final String actionLink) {
        progressTitleTxt.setText(title);
        numberProgressBar.setProgress(progress);
        numberProgressBar.setVisibility(View.VISIBLE);
        progressBarContainer.setBackgroundColor(getResources().getColor(R.color.progress_bar_container_bg));
        if(status == UploadProgressBarStatuses.Active){
            progressBarContainer.setVisibility(View.VISIBLE);
        }
        else if(status == UploadProgressBarStatuses.Finish){
            numberProgressBar.setProgress(100);
            progressBarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suWebViewBuilder.LoadUrl(actionLink);
                    HideProgressBarContainer();
                }
            });
        }
        else if(status == UploadProgressBarStatuses.Error){
            progressBarContainer.setBackgroundColor(Color.RED);
            numberProgressBar.setVisibility(View.GONE);
            progressBarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HideProgressBarContainer();
                }
            });
        }
    }

    private void HideProgressBarContainer(){
        progressBarContainer.setVisibility(View.GONE);

    }

    /**
     * WebView calls these methods off the UI thread. Each one that touches views or the menu
     * therefore posts its work through runOnUiThread.
     */
    public class SuJsinterface {

        @JavascriptInterface
        public void actionBarMenuItemSetVisible(final String itemid, final boolean isOpen, final String extraData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuItem item=null;
                    if(itemid.equals("back"))
                         item = _menu.findItem(R.id.action_back);
                    else if(itemid.equals("select"))
                        item = _menu.findItem(R.id.action_select);
                    else if(itemid.equals("newmessage"))
                        item = _menu.findItem(R.id.action_newmessages);

                    if(item != null){
                        item.setVisible(isOpen);
                        if(!TextUtils.isEmpty(extraData))
                            appSettings.put(item.getItemId(), extraData);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setActionBarTitle(final String title) {
            if(!sys_base_app)
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void addMenuItem(final String title, final String href, final int itemId, final int order) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuItem item = _menu.findItem(R.id.action_submenu);
                    item.setVisible(true);
                    // add dynamic menu item here
                    MenuItem fakeMenuItem = item.getSubMenu().add(9999, itemId,
                            order, title);
                    fakeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    // set an action when a menu item is pressed.
                    fakeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            suWebViewBuilder.LoadUrl(href);
                            return false;
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void removeAllMenuItem() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    suWebViewBuilder.subMenuDecorate();
                }
            });
        }

        @JavascriptInterface
        public void setDisplayHomeAsUpEnabled(final String setEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(setEnabled.equals("true"))
                        _actionBar.setDisplayHomeAsUpEnabled(true);
                    else
                        _actionBar.setDisplayHomeAsUpEnabled(false);
                }
            });
        }

        @JavascriptInterface
        public void setPullRefrehEnabled(final String setEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PullToRefreshLayout mPullToRefreshLayout= suWebViewBuilder.mPullToRefreshLayout;
                    if(setEnabled.equals("true"))
                        mPullToRefreshLayout.setEnabled(true);
                    else
                        mPullToRefreshLayout.setEnabled(false);
                    Log.d("okulAile",setEnabled);

                }
            });
        }

        @JavascriptInterface
        public void callMethod(final String methodName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (methodName.equals("mediaPickerDialog"))
                        MediaPickerDialog();
                }
            });
        }
    }
}
