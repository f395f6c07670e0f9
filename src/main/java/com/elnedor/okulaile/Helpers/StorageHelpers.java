/*
 * Measures the space still available to apps on the primary external storage.
 */
package com.elnedor.okulaile.Helpers;

import android.os.Environment;
import android.os.StatFs;

public class StorageHelpers {

    /**
     * Free space of the external storage, in megabytes.
     */
    public static float GetFreeSpaceMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Example: 1,572,864 available bytes give 1.5.
        return statFs.getAvailableBytes() / (1024f * 1024f);
    }
}
