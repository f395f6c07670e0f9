/*
 * Prepares camera photos in steps: read the Exif rotation, turn the bitmap upright, shrink it to a
 * bound, then encode it as Base64 JPEG. Each step takes and returns a Bitmap, so the steps can be
 * chained in that order.
 */
package com.elnedor.okulaile.Helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageHelpers {

    /**
     * The rotation, in degrees, that the photo's Exif orientation asks for; 0 when it has none.
     */
    public static int getCameraPhotoOrientation(File imageFile) {
        try {
            // An unreadable file or a missing tag falls back to normal orientation, which gives 0.
            // Flipped and transposed orientations also give 0.
            int orientation = new ExifInterface(imageFile.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // For a null bitmap or 0 degrees the same object comes back, so callers cannot assume they
        // get a new bitmap.
        if (bitmap == null || degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap down to fit maxWidth x maxHeight, keeping its aspect ratio. A bitmap that
     * fits already is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Example: fitting 4000x3000 into 1280x1280 gives a scale of min(0.32, 0.427) = 0.32 and a
        // 1280x960 result, so here the width limit decides.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        // Each side is kept at 1 pixel or more, since createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static String bitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality is 85, and NO_WRAP keeps the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
