/*
 * Second step of the video flow. The picked file is loaded into a K4LVideoTrimmer view capped at
 * 120 seconds, with a non-cancelable progress dialog shown while trimming. On a result,
 * VideoTrimPreviewActivity opens for a result with the trimmed URI and subeId. Trimmer callbacks
 * drive the dialog and navigation. The screen closes on cancel, or when the preview screen returns
 * the result code REQUEST_VIDEO_UPLOAD_STARTING.
 */
package com.elnedor.video.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnedor.okulaile.Helpers.ActivityHelpers;
import com.elnedor.okulaile.Helpers.ToastHelpers;
import com.elnedor.okulaile.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimActivity extends BaseVideoActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private K4LVideoTrimmer _videoTrimmer;
    private ProgressDialog _mProgressDialog;
    private String _subeId;
    /**
     * Holds this activity so the helper call in getResult and the Runnable in onError can pass it
     * as a context.
     */
    private Activity _activity;
    /**
     * Used both as the request code when opening the preview and as the result code that the
     * preview sets, which is why onActivityResult checks resultCode against it.
     */
    public static int REQUEST_VIDEO_UPLOAD_STARTING = 101;

    public VideoTrimActivity() {
        super(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_trim);
        setTitle("Video Düzenle");
        _activity = this;

        // Built once and reused for every trim; setCancelable(false) keeps the user from
        // dismissing it while trimming runs.
        _mProgressDialog = new ProgressDialog(this);
        _mProgressDialog.setCancelable(false);
        _mProgressDialog.setMessage("Video işleniyor..");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Write permission is requested with code 2, and initVideoTrim runs right after
            // without waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }

        initVideoTrim();
    }

    public void initVideoTrim() {

        final String selectedVideoPath = getIntent().getStringExtra("selectedVideoPath");
        _subeId = getIntent().getStringExtra("subeId");

        _videoTrimmer = findViewById(R.id.timeLine);
        // If the view is missing or the path is empty, the trimmer is never configured and its
        // listener is not set, so none of the trim callbacks below fire.
        if (_videoTrimmer != null && !TextUtils.isEmpty(selectedVideoPath)) {
            Uri videoUri = Uri.parse(selectedVideoPath);
            _videoTrimmer.setVideoURI(videoUri);
            // maximum length in seconds
            _videoTrimmer.setMaxDuration(120);
            _videoTrimmer.setOnTrimVideoListener(this);
        }
    }

    @Override
    public void onTrimStarted() {
        _mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        // This screen stays open under the preview until the preview's result arrives in
        // onActivityResult.
        _mProgressDialog.cancel();

        Bundle bundle = new Bundle();
        bundle.putString("trimmedVideoUri", uri.toString());
        bundle.putString("subeId", _subeId);

        ActivityHelpers.OpenActivityForResult(_activity, VideoTrimPreviewActivity.class, REQUEST_VIDEO_UPLOAD_STARTING, bundle);
    }

    @Override
    public void cancelAction() {
        _mProgressDialog.cancel();
        // The trimmer is destroyed before finish, so its resources are released before the screen
        // goes away.
        _videoTrimmer.destroy();

        finish();
    }

    @Override
    public void onError(final String message) {
        // The dialog is cancelled directly, but the toast is posted with runOnUiThread so it shows
        // even if the callback arrives on another thread. Error code "2" fills the format string,
        // and the screen stays open.
        _mProgressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelpers.ShowToast(_activity, formatString(R.string.video_general_error_code, "2"));
            }
        });
    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only the result code is checked: the preview's 101 closes this screen, while a back
        // press there returns RESULT_CANCELED and leaves the trimmer open.
        if (resultCode == REQUEST_VIDEO_UPLOAD_STARTING) {
            finish();
        }
    }
}
