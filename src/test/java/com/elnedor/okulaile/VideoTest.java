/*
 * Robolectric tests drive the video feature end to end: a web-view link opens the picker, a
 * 150-second clip built with mp4parser is picked, trimmed, previewed, compressed by
 * VideoCompressionService and handed to UploadService. The result is checked both in the portal's
 * stored videos and in the main activity's progress bar. A second test checks that the picker
 * finishes with a toast when space is short, an upload is busy, or read permission is denied.
 * VideoUploadStatusState.VideoUploadStatus is static state shared by both tests: upload waits for
 * it to reach 10, and the busy case sets it and then restores 10.
 */
package com.elnedor.okulaile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnedor.okulaile.Models.VideoUploadStatusState;
import com.elnedor.video.Activities.Helpers.VideoCompressionService;
import com.elnedor.video.Activities.VideoActivity;
import com.elnedor.video.Activities.VideoTrimActivity;
import com.elnedor.video.Activities.VideoTrimPreviewActivity;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The video flow: new-video page → pick → trim → preview → compress → upload, and its refusals.
 */
public class VideoTest extends PortalTest {

    @Before
    public void freeSpaceAndStorageAccess() {
        // Robolectric's StatFs counts 4096-byte blocks, so 50000 available blocks give about 205
        // MB, enough to pass the picker's free-space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 150 seconds: the 5-second sample thirty times. */
    private static File longVideo() throws Exception {
        // MovieCreator needs a file path, so the resource must resolve to a plain file rather than
        // an entry inside a jar.
        Movie sample = MovieCreator.build(new File(VideoTest.class.getResource("/sample.mp4").toURI()).getPath());
        Movie movie = new Movie();
        // Each track is appended to itself 30 times on its own, which keeps the tracks equal in
        // length: 30 × 5 s = 150 s, longer than the span the trimmer keeps.
        for (Track track : sample.getTracks()) {
            Track[] copies = new Track[30];
            Arrays.fill(copies, track);
            movie.addTrack(new AppendTrack(copies));
        }
        File file = new File(Environment.getExternalStorageDirectory(), "long.mp4");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(stream.getChannel());
        }
        return file;
    }

    /**
     * Copies the bytes to a temp file because MovieCreator reads from a path, then returns the
     * longest track's length as its summed sample durations over its timescale; for example,
     * 120000 ticks at 1000 per second give 120.0.
     */
    private static double seconds(byte[] video) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), video);
        double seconds = 0;
        for (Track track : MovieCreator.build(file.getPath()).getTracks())
            seconds = Math.max(seconds, (double) Arrays.stream(track.getSampleDurations()).sum() / track.getTrackMetaData().getTimescale());
        return seconds;
    }

    /** Held as Android holds a running service: the upload's delegate is only weakly referenced. */
    private VideoCompressionService compression;

    private void upload(Intent compress) {
        // The service is kept in the field so that it outlives this method, as the field's comment
        // requires.
        compression = Robolectric.buildService(VideoCompressionService.class, compress).create().startCommand(0, 1).get();
        final Intent[] uploadIntent = new Intent[1];
        // Each poll takes the next started service off the queue, so any service started before
        // UploadService is consumed and dropped; the array lets the lambda hand the matching
        // intent out.
        await(() -> (uploadIntent[0] = shadowOf(app).getNextStartedService()) != null
                && uploadIntent[0].getComponent().getClassName().equals(UploadService.class.getName()));
        // Robolectric records a started service without running it, so UploadService is built by
        // hand from the captured intent.
        Robolectric.buildService(UploadService.class, uploadIntent[0]).create().startCommand(0, 1);
        await(() -> VideoUploadStatusState.VideoUploadStatus == 10);
    }

    @Test
    public void newVideoPageToTrimmedUploadAndEditLink() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(main._suWebView).getWebViewClient();
        // The list page stays in the web view, while its /new page is taken over and opens an
        // activity with the path's subeId, 7.
        assertFalse(client.shouldOverrideUrlLoading(main._suWebView, url("/sube/7/yvideo")));
        assertTrue(client.shouldOverrideUrlLoading(main._suWebView, url("/sube/7/yvideo/new")));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("7", open.getStringExtra("subeId"));

        VideoActivity picker = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // The picker's own request for a video is answered with the 150-second file.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(longVideo())));

        Intent trim = shadowOf(picker).getNextStartedActivity();
        // Started activities are queued app-wide, so clearing them lets the check below see only
        // what the trimmer starts.
        shadowOf(app).clearNextStartedActivities();
        VideoTrimActivity trimmer = Robolectric.buildActivity(VideoTrimActivity.class, trim).setup().get();
        assertNull(shadowOf(trimmer).getNextStartedActivity()); // no camera over the trimmer
        // The save button is found by its tag; the trim finishes asynchronously, so the intent
        // that carries trimmedVideoUri is awaited.
        trimmer.findViewById(R.id.timeLine).findViewWithTag("save").performClick();
        final ShadowActivity.IntentForResult[] trimmed = new ShadowActivity.IntentForResult[1];
        await(() -> (trimmed[0] = shadowOf(trimmer).getNextStartedActivityForResult()) != null
                && trimmed[0].intent.hasExtra("trimmedVideoUri"));

        // not on Wi-Fi: the upload starts once the dialog is confirmed
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The arguments are state, type, subtype, available and connected, which gives a connected
        // mobile network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        VideoTrimPreviewActivity preview = Robolectric.buildActivity(VideoTrimPreviewActivity.class, trimmed[0].intent).setup().get();
        preview.findViewById(R.id.video_upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm click posted, so the result code and the started service
        // exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoTrimActivity.REQUEST_VIDEO_UPLOAD_STARTING, shadowOf(preview).getResultCode());
        Intent compress = shadowOf(preview).getNextStartedService();
        upload(compress);

        assertEquals(1, portal.videos().size());
        double seconds = seconds(portal.videos().get(0));
        // Above 100 s proves that the long clip arrived; 120.5 allows about half a second past a
        // 120 s cut, since the last kept sample may run past the cut point.
        assertTrue(seconds + " s", seconds <= 120.5 && seconds > 100);
        assertEquals(main.getString(R.string.video_upload_finish_title), ((TextView) main.findViewById(R.id.pogress_title)).getText().toString());
        // Clicking the finished bar loads the upload's edit page in the web view and hides the
        // bar.
        main.findViewById(R.id.progress_bar_container).performClick();
        assertEquals(url("/sube/7/yvideo/1/edit"), shadowOf(main._suWebView).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar_container).getVisibility());

        // signed out, the portal refuses it: the bar shows the error
        CookieManager.getInstance().removeAllCookies(null);
        // Reusing the kept compression intent repeats the whole compress-and-upload path, and
        // upload still waits for status 10, so the refused upload must end there too.
        upload(compress);
        assertEquals(main.getString(R.string.video_upload_error_title), ((TextView) main.findViewById(R.id.pogress_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.progress_numberbar).getVisibility());
    }

    @Test
    public void pickerRefusesWithoutSpaceWhileBusyOrWithoutPermission() {
        // With only 10 available blocks, about 40 KB, the picker finishes at once with the
        // disk-space toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.video_diskspace_error), ShadowToast.getTextOfLatestToast());

        freeSpaceAndStorageAccess();
        VideoUploadStatusState.VideoUploadStatus = VideoUploadStatusState.Busy;
        activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // The status is reset before asserting, so a failing check cannot leave it Busy for later
        // tests.
        VideoUploadStatusState.VideoUploadStatus = 10;
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.video_upload_busy_message), ShadowToast.getTextOfLatestToast());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Robolectric shows no permission dialog, so the denial is delivered by hand; -1 is
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.su_gallery_permission_error), ShadowToast.getTextOfLatestToast());
    }
}
