/*
 * Reads the platform's ANDROID_ID secure setting through the context's content resolver and
 * returns it as the device id.
 */
package com.selmeria.popkorn.playgroup.storage;

import android.content.Context;
import android.provider.Settings;

public class Utils {

    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
