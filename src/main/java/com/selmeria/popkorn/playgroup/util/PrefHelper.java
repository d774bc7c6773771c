/*
 * Reads and writes booleans in the SharedPreferences held in PopKornGujaratiVolleyUtils.myPref, so
 * that field must be assigned before any call.
 */
package com.selmeria.popkorn.playgroup.util;

import com.selmeria.popkorn.playgroup.PopKornGujaratiVolleyUtils;

public class PrefHelper {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PopKornGujaratiVolleyUtils.myPref.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        PopKornGujaratiVolleyUtils.myPref.edit().putBoolean(key, value).apply();
    }
}
