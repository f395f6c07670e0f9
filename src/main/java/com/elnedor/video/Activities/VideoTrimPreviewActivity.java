/*
 * Final step of the video flow. The trimmed video plays with a media controller, and the upload
 * button starts VideoCompressionService with the file URI, file name, post URL and subeId. The
 * screen then closes with result REQUEST_VIDEO_UPLOAD_STARTING, which also closes
 * VideoTrimActivity. Off Wi-Fi, a confirmation dialog comes first, and declining it closes the
 * screen with the same result. The post URL is built once in onCreate from the application's base
 * URL and subeId.
 */
package com.elnedor.video.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnedor.okulaile.Helpers.AlertDialogHelpers;
import com.elnedor.okulaile.Helpers.Connectivity;
import com.elnedor.okulaile.Helpers.ToastHelpers;
import com.elnedor.okulaile.MainApplication;
import com.elnedor.okulaile.R;
import com.elnedor.video.Activities.Helpers.VideoCompressionService;

import java.io.File;

public class VideoTrimPreviewActivity extends BaseVideoActivity {

    Uri _videoFileUri;
    View _rootView;
    MainApplication _mainApplication;
    String _postUrl;
    String _subeId;
    String _videoFileName;

    Activity _activity;

    /**
     * Set only once in onCreate from the connectivity state then, so a later switch to or from
     * Wi-Fi is not noticed.
     */
    boolean _connectionAlertDialog = false;

    public VideoTrimPreviewActivity() {
        super(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim_preview);

        setTitle(getString(R.string.video_trimpreview_activity_title));

        _rootView = findViewById(R.id.activity_videotrimpreview);
        _activity = this;

        _mainApplication = (MainApplication) getApplication();

        Intent intent = getIntent();
        String trimmedVideoUri = intent.getStringExtra("trimmedVideoUri");
        _videoFileUri = Uri.parse(trimmedVideoUri);

        _subeId = getIntent().getStringExtra("subeId");

        if (!Connectivity.isConnectedWifi(this)) {
            _connectionAlertDialog = true;
        }

        _postUrl = _mainApplication.getBaseOkulAileUrl() + "/sube/" + _subeId + "/yvideo/new";

        if (_videoFileUri == null) {
            ToastHelpers.ShowToast(this, formatString(R.string.video_general_error_code, "1"));
            finish();
            return;
        }

        initPreviewVideo();

        findViewById(R.id.video_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button on the first tap keeps repeated taps from starting the
                // service more than once.
                view.setEnabled(false);

                if (_connectionAlertDialog) {
                    // The positive button starts the upload. The negative button finishes with the
                    // upload-started result code, so the trimmer screen closes as well.
                    AlertDialogHelpers.ShowAlertDialog(
                            _activity,
                            -1,
                            getString(R.string.video_trimpreview_connection_info_title),
                            getString(R.string.video_trimpreview_connection_info_message),
                            getString(R.string.video_trimpreview_connection_info_ok),
                            getString(R.string.video_trimpreview_connection_info_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    preUploadVideo();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishThisActivity();
                                }
                            }
                    );
                } else {
                    preUploadVideo();
                }
            }
        });
    }

    private void initPreviewVideo() {

        // The URI string is used directly as a file path. A file named "out.mp4" gives the name
        // "out.mp4", and a missing file reports a length of 0.
        File video = new File(_videoFileUri.toString());

        long length = video.length();
        String formatFileSize = Formatter.formatFileSize(this, length);

        _videoFileName = video.getName();

        // The formatted size is only logged and not shown to the user.
        Log.d("okulAile", formatFileSize);
        VideoView videoView = findViewById(R.id.video_player);
        MediaController mediaController = new MediaController(this);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(_videoFileUri);
        videoView.requestFocus();
        videoView.start();
    }

    private void preUploadVideo() {
        ShowInfoMessage(getString(R.string.video_trimpreview_prepare_message));

        // All upload inputs travel as string extras, with the file URI under
        // "originalVideoFileUrl".
        Intent intent = new Intent(this, VideoCompressionService.class);
        intent.putExtra("originalVideoFileUrl", _videoFileUri.toString());
        intent.putExtra("videoFileName", _videoFileName);
        intent.putExtra("postUrl", _postUrl);
        intent.putExtra("subeId", _subeId);

        startService(intent);

        // The screen closes right after startService, without waiting for compression or upload.
        finishThisActivity();
    }

    private void finishThisActivity() {
        Intent result = new Intent(this, VideoTrimActivity.class);
        // setResult must come before finish so VideoTrimActivity receives the code and closes; the
        // intent's target class plays no part in the check shown there.
        setResult(VideoTrimActivity.REQUEST_VIDEO_UPLOAD_STARTING, result);

        finish();
    }

    private void ShowInfoMessage(String message) {
        ToastHelpers.ShowToast(this, message);
    }
}
