package com.selmeria.popkorn.playgroup.storage;

import android.content.Context;
import android.os.Environment;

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
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                int appFolder = path.indexOf(File.separator + "Android" + File.separator);
                return (appFolder > 0 ? path.substring(0, appFolder) : path) + File.separator;
            }
        }
        return "";
    }
}
