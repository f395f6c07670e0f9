/*
 * Starts the video flow as a screen that only gates and forwards. It closes on low storage, asks
 * for read permission if missing, then refuses to continue while an upload is busy. Otherwise it
 * opens the system video picker. The picked file's path and the incoming subeId go to
 * VideoTrimActivity. Every outcome except a picker result with an unexpected code closes this
 * activity. onRequestPermissionsResult and onActivityResult continue the flow that onCreate
 * starts.
 */
package com.elnedor.video.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnedor.okulaile.Helpers.ActivityHelpers;
import com.elnedor.okulaile.Helpers.StorageHelpers;
import com.elnedor.okulaile.Helpers.ToastHelpers;
import com.elnedor.okulaile.Models.VideoUploadStatusState;
import com.elnedor.okulaile.R;

import java.util.Arrays;

import life.knowledge4.videotrimmer.utils.FileUtils;

public class VideoActivity extends BaseVideoActivity {

    /**
     * The request code of the picker launch, which onActivityResult matches.
     */
    public static final int REQUEST_VIDEO_TRIMMER = 99;
    int PERMISSION_REQUEST_CODE = 100;
    private String _subeId;

    public VideoActivity() {
        super(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        _subeId = getIntent().getStringExtra("subeId");

        // Free space is read in MB as a float; 49.9, for instance, fails the check, and the screen
        // closes with a toast before any permission prompt.
        float freeSpaceMb = StorageHelpers.GetFreeSpaceMb();

        //50 mb minimum olacak
        if (freeSpaceMb < 50) {
            ToastHelpers.ShowToast(this, getString(R.string.video_diskspace_error));
            finish();
            return;
        }

        // Without read permission, opening the picker is deferred to onRequestPermissionsResult;
        // with it, the picker opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            initPicker();
        }
    }

    private void initPicker() {

        // The picker opens only when the shared VideoUploadStatusState.VideoUploadStatus equals
        // 10. Any other value shows the busy message and closes the screen.
        if (10 != VideoUploadStatusState.VideoUploadStatus) {
            ToastHelpers.ShowToast(this, getString(R.string.video_upload_busy_message));
            finish();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // EXTRA_LOCAL_ONLY asks for content already on the device; the chooser wraps the pick
        // intent with the title "Select a file".
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Select a file"), REQUEST_VIDEO_TRIMMER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final String[] SUPPORTED_FORMATS = new String[]{"3gpp", "mp4"};

        if (requestCode == REQUEST_VIDEO_TRIMMER && resultCode == Activity.RESULT_OK) {
            // data is used without a null check on RESULT_OK.
            Uri selectedVideoUri = data.getData();

            ContentResolver contentResolver = getContentResolver();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

            // The extension comes from the content type via MimeTypeMap, so "video/mp4" gives
            // "mp4" and is accepted. An unknown type gives null and is let through, because the
            // check only rejects a known extension outside the list.
            String extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(selectedVideoUri));

            if (extension != null && !Arrays.asList(SUPPORTED_FORMATS).contains(extension)) {
                ToastHelpers.ShowToast(this, getString(R.string.video_picker_format_error));
                finish();
                return;
            }

            Bundle bundle = new Bundle();
            // The next screen gets a filesystem path resolved by FileUtils.getPath rather than the
            // content URI, plus subeId passed on unchanged.
            bundle.putString("selectedVideoPath", FileUtils.getPath(VideoActivity.this, selectedVideoUri));
            bundle.putString("subeId", _subeId);

            ActivityHelpers.OpenActivity(VideoActivity.this, VideoTrimActivity.class, bundle);
            // Finishing here means going back from the trimmer does not return to this screen.
            finish();

        } else if (requestCode == REQUEST_VIDEO_TRIMMER && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled picker closes the screen; any other result code for this request leaves
            // it open.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, since only one permission was requested.
            // Denial or an empty array closes the screen with a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                initPicker();
            } else {
                ToastHelpers.ShowToast(this, getString(R.string.su_gallery_permission_error));
                finish();
            }
        }
    }
}
