package com.selmeria.popkorn.playgroup.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class Util {

    /**
     * The school's own branded app; when it is installed its branding is shown here too.
     */
    public static final String SCHOOL_APP_PACKAGE = "com.selmeria.popkorn.school";

    public static boolean schoolAppInstalledOrNot(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SCHOOL_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with all its contents.
     */
    public static void deleteDataFolder(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDataFolder(child);
            }
        }
        file.delete();
    }
}
