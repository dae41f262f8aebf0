package com.core.realwear.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Stand-in for the head-worn tablet SDK's storage helper, which no registry serves: only the
 * members this app calls, working on the real external storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The bytes free on external storage, where recordings go.
     */
    public static long getAvailableSpace(Context context) {
        return new StatFs(getExternalStorageDirectory(context).getAbsolutePath()).getAvailableBytes();
    }

    public static File getExternalStorageDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }
}
