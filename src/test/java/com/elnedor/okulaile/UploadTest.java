/*
 * Drives MainActivity's upload and download paths against the PortalTest server. Pictures picked
 * in the gallery or taken with the camera are sent to the album given in the start path, and the
 * test reads back the batches the portal received. The WebView file chooser is fed each shape of
 * result an activity can return. A download first asks for storage permission, then gives
 * DownloadManager a request carrying the session cookie. Permission results and activity results
 * are delivered by hand through the shadow activity.
 */
package com.elnedor.okulaile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Photo upload, the page's file input and downloads, through MainActivity against the stand-in portal.
 */
public class UploadTest extends PortalTest {

    /**
     * The permissions the media picker and download ask for; also passed as the permissions array
     * in the delivered results.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Android hands a camera intent's file:// output of an app targeting SDK 23 to the media
     * scanner, which Robolectric lacks: this one answers with a media Uri.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns the same media Uri under EXTRA_STREAM, whatever method is called.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Returning true marks the provider as loaded; its other methods give empty answers.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void addMediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    private MainActivity start(String path) {
        // A path becomes a redirectPath notification intent so that the activity opens that page;
        // null starts on the default page.
        Intent intent = path == null ? null : new Intent().putExtra("actionType", "redirectPath").putExtra("redirectPath", path);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        // A blank 64x48 RGB JPEG, which the app can decode and upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    @Test
    public void photosFromGalleryAndCameraReachTheAlbum() throws IOException {
        signIn();
        // Twelve pictures in DCIM give the gallery picker something to list, and they split into
        // batches of 5, 5 and 2.
        for (int i = 0; i < 12; i++)
            writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg"));
        MainActivity activity = start("/yalbum/42");
        MainActivity.SuJsinterface bridge = activity.new SuJsinterface();

        bridge.callMethod("mediaPickerDialog");
        // Request code 10 asks for the media permissions; a denial only shows a toast.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(10, MEDIA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_request_mediaPickerDialog_message), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(MEDIA);
        // With the permissions granted, the dialog opens, and its gallery button starts the picker
        // with request code 2000.
        bridge.callMethod("mediaPickerDialog");
        activity.mediaPickerDialog.findViewById(R.id.open_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2000, picker.requestCode);

        // the picker: every image ticked, then "Tamam"
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, picker.intent).setup().get();
        // The picker's content root holds the done button at child 0 and the image list at child
        // 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        // Clicks every row, using its position as the id, to tick each image.
        for (int i = 0; i < list.getCount(); i++)
            list.performItemClick(list.getChildAt(i), i, i);
        layout.getChildAt(0).performClick();
        // Hands the picker's result back to MainActivity, as if the picker had returned.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        // Waits until album 42 holds all 12 pictures and the progress dialog has closed.
        await(() -> portal.pictureCount("42") == 12 && !activity.progressDialog.isShowing());
        List<List<String>> batches = portal.pictureBatches();
        // Each batch holds up to five files, mfile_0 to mfile_4, followed by the albumId field.
        // Twelve files make 5 + 5 + 2, so the last batch carries only mfile_10 and mfile_11.
        assertEquals(3, batches.size());
        assertEquals(Arrays.asList("mfile_0", "mfile_1", "mfile_2", "mfile_3", "mfile_4", "albumId"), batches.get(0));
        assertEquals(Arrays.asList("mfile_10", "mfile_11", "albumId"), batches.get(2));
        // After the upload, the portal records one notification and the WebView has been reloaded.
        await(() -> portal.notificationCount() == 1);
        assertTrue(shadowOf(activity._suWebView).getReloadInvocations() > 0);

        // a camera capture goes the same way
        bridge.callMethod("mediaPickerDialog");
        activity.mediaPickerDialog.findViewById(R.id.open_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera writes to takePhotoUri; here the JPEG is written there before the result
        // arrives.
        writeJpeg(new File(activity.takePhotoUri.getPath()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // One more picture brings album 42 to 13.
        await(() -> portal.pictureCount("42") == 13);

        // a capture with no readable image, or whose Uri was lost to a recreation, closes the dialog
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        for (int i = 0; i < 2; i++) {
            await(() -> !activity.progressDialog.isShowing());
            bridge.callMethod("mediaPickerDialog");
            activity.mediaPickerDialog.findViewById(R.id.open_camera).performClick();
            // On the second pass the Uri is dropped, as a recreation would, before the result
            // comes back.
            if (i == 1)
                activity.takePhotoUri = null;
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            // In both cases the progress dialog is closed again at once.
            assertFalse(activity.progressDialog.isShowing());
        }
    }

    @Test
    public void fileInputGetsThePickedFiles() {
        MainActivity activity = start(null);
        // Holds the last value the page's callback received.
        final Uri[][] received = new Uri[1][];
        WebChromeClient chrome = shadowOf(activity._suWebView).getWebChromeClient();
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");

        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent clipResult = new Intent();
        clipResult.setClipData(clip);
        // Three results: a single data Uri, two Uris in ClipData, and no intent at all.
        Intent[] results = {new Intent().setData(first), clipResult, null};
        Uri[][] expected = {{first}, {first, second}, null};
        for (int i = 0; i < results.length; i++) {
            chrome.onShowFileChooser(activity._suWebView, value -> received[0] = value, new Params());
            // Each chooser opens the picker with request code 2888.
            assertEquals(2888, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            activity.onActivityResult(2888, Activity.RESULT_OK, results[i]);
            // With no intent, the callback gets mCapturedImageURI alone.
            assertArrayEquals(i < 2 ? expected[i] : new Uri[]{activity.suWebViewBuilder.mCapturedImageURI}, received[0]);
        }
        chrome.onShowFileChooser(activity._suWebView, value -> received[0] = value, new Params());
        // A cancel answers the callback with null.
        activity.onActivityResult(2888, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void downloadAsksPermissionThenEnqueuesWithCookies() {
        signIn();
        MainActivity activity = start(null);
        String file = url("/dosya/karne.pdf");
        // Without write permission the download asks for it with request code 20; granting it only
        // shows a toast, so the download has to be started again.
        shadowOf(activity._suWebView).getDownloadListener().onDownloadStart(file, "UA", null, "application/pdf", 10);
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(20, MEDIA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_request_downloadmanager_success_message), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission held, exactly one request is enqueued. It targets the file's Uri, saves
        // the file under its own name and sends the portal's session cookie as the Cookie header.
        shadowOf(activity._suWebView).getDownloadListener().onDownloadStart(file, "UA", null, "application/pdf", 10);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(file), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("karne.pdf"));
        String cookie = CookieManager.getInstance().getCookie(url("/"));
        assertTrue(cookie.startsWith("oaSession="));
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Cookie", cookie)));
    }

    /**
     * Minimal chooser parameters: several image files and no capture; the other values are empty.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN_MULTIPLE;
        }

        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }
}
