/*
 * Transcodes one video into the cache directory, then uploads a file to the posted address as a
 * multipart request and reports each stage to MainActivity's progress view. onStartCommand records
 * the three paths and starts the Transcoder. Every transcoder outcome ends in upload, which sends
 * the compressed file only when the Transcoder reports SUCCESS_TRANSCODED and the source file
 * otherwise. The upload delegate callbacks then update the view, and each end state calls
 * finishUpload, which sets the shared VideoUploadStatusState again, deletes the compressed file
 * and stops the service.
 */
package com.elnedor.video.Activities.Helpers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.CookieManager;

import com.elnedor.okulaile.MainActivity;
import com.elnedor.okulaile.Models.UploadProgressBarStatuses;
import com.elnedor.okulaile.Models.VideoUploadStatusState;
import com.elnedor.okulaile.R;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONObject;

import java.io.File;

/**
 * Compresses the trimmed video and uploads it to postUrl, showing the progress in MainActivity.
 * Where the video can't be compressed, or needs no compressing, the trimmed file is sent as it is.
 */
public class VideoCompressionService extends Service implements TranscoderListener, UploadStatusDelegate {

    /**
     * Source file read by the Transcoder; it is also the file uploaded when transcoding is
     * skipped, cancelled or fails.
     */
    private String _originalVideoPath;
    /**
     * Target in getCacheDir(), named after the videoFileName extra with a compressed_ prefix;
     * finishUpload deletes it whatever the outcome.
     */
    private String _compressedVideoPath;
    private String _postUrl;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marks the shared upload status as busy before any work starts; finishUpload is where it
        // changes again.
        VideoUploadStatusState.VideoUploadStatus = VideoUploadStatusState.Busy;
        _originalVideoPath = intent.getStringExtra("originalVideoFileUrl");
        _postUrl = intent.getStringExtra("postUrl");
        _compressedVideoPath = new File(getCacheDir(), "compressed_" + intent.getStringExtra("videoFileName")).getPath();
        // Shows the Active view at 0 before transcoding starts, because onTranscodeProgress
        // reports nothing.
        showProgress(0, UploadProgressBarStatuses.Active, null);
        try {
            // A RuntimeException thrown synchronously while setting up the Transcoder goes to
            // onTranscodeFailed, so the original file is still uploaded.
            Transcoder.into(_compressedVideoPath).addDataSource(_originalVideoPath).setListener(this).transcode();
        } catch (RuntimeException e) {
            onTranscodeFailed(e);
        }
        // The system does not restart the service after its process is killed unless start intents
        // are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTranscodeProgress(double progress) {
    }

    @Override
    public void onTranscodeCompleted(int successCode) {
        // Any other success code, such as the Transcoder finding no transcoding is needed, uploads
        // the original trimmed file.
        upload(successCode == Transcoder.SUCCESS_TRANSCODED ? _compressedVideoPath : _originalVideoPath);
    }

    @Override
    public void onTranscodeCanceled() {
        upload(_originalVideoPath);
    }

    @Override
    public void onTranscodeFailed(Throwable exception) {
        upload(_originalVideoPath);
    }

    private void upload(String videoPath) {
        try {
            // The file goes in the form field named file. The WebView's cookies for postUrl are
            // sent as the Cookie header, so the request carries the page's session.
            new MultipartUploadRequest(this, _postUrl)
                    .addFileToUpload(videoPath, "file")
                    .addHeader("Cookie", String.valueOf(CookieManager.getInstance().getCookie(_postUrl)))
                    .setDelegate(this)
                    .startUpload();
        } catch (Exception e) {
            // A failure to build or start the request takes the same path as a failed upload: the
            // error view, then finishUpload.
            onError(this, null, null, e);
        }
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        // Only upload bytes move the bar; transcoding adds nothing, so the bar stays at 0 until
        // sending begins.
        showProgress(uploadInfo.getProgressPercent(), UploadProgressBarStatuses.Active, null);
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        showProgress(0, UploadProgressBarStatuses.Error, null);
        finishUpload();
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        try {
            // Expects a body shaped {"Data":{"editUrl":...}}; the link becomes the Finish view's
            // action. A parse failure or missing key shows the Error view instead.
            String editUrl = new JSONObject(serverResponse.getBodyAsString()).getJSONObject("Data").getString("editUrl");
            showProgress(100, UploadProgressBarStatuses.Finish, editUrl);
        } catch (Exception e) {
            showProgress(0, UploadProgressBarStatuses.Error, null);
        }
        finishUpload();
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        // A cancel cleans up without changing the progress view.
        finishUpload();
    }

    private void showProgress(int progress, int status, String actionLink) {
        MainActivity mainActivity = MainActivity.getInstance();
        // With no live MainActivity the update is dropped, but the upload carries on.
        if (mainActivity == null)
            return;
        // Active maps to the progress title, Finish to the finish title, and every other status to
        // the error title.
        int title = status == UploadProgressBarStatuses.Active ? R.string.video_upload_progress_title
                : status == UploadProgressBarStatuses.Finish ? R.string.video_upload_finish_title : R.string.video_upload_error_title;
        mainActivity.UpdateProgressView(getString(title), progress, status, actionLink);
    }

    private void finishUpload() {
        // Moves the shared status off Busy, to the value 10.
        VideoUploadStatusState.VideoUploadStatus = 10;
        // Deleting a compressed file that was never written just returns false.
        new File(_compressedVideoPath).delete();
        stopSelf();
    }
}
