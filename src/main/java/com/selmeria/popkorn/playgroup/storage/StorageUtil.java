/*
 * Finds the storage roots that data can be stored under: the primary shared storage and the first
 * mounted removable card.
 */
package com.selmeria.popkorn.playgroup.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public class StorageUtil {

    /**
     * The device's shared storage root, ending in a separator.
     */
    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * The removable memory card's root, ending in a separator, or "" when there is none.
     */
    public static String getExternalStoragePath(Context context) {
        // StorageVolume.getDirectory exists only from Android 11, which is why the code splits by
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())
                        && volume.getDirectory() != null) {
                    return volume.getDirectory().getAbsolutePath() + File.separator;
                }
            }
            return "";
        }
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage, so the search starts at 1, and entries may be null for
        // volumes that are unavailable.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                int appFolder = path.indexOf(File.separator + "Android" + File.separator);
                // The app-specific part is cut off, so /storage/ABCD-1234/Android/data/pkg/files
                // becomes /storage/ABCD-1234/, and a path without an /Android/ segment is kept
                // whole.
                return (appFolder > 0 ? path.substring(0, appFolder) : path) + File.separator;
            }
        }
        return "";
    }
}
