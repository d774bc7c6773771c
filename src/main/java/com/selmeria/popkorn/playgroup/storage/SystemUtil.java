package com.selmeria.popkorn.playgroup.storage;

import android.os.Build;

public class SystemUtil {

    /**
     * Android 5 and later write to a memory card only through its granted folder.
     */
    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
