/*
 * Thin wrappers over android.util.Log: Log writes at info level, d at debug level and e at error
 * level, each under the given tag.
 */
package com.selmeria.popkorn.playgroup.util;

import android.util.Log;

public class Applog {

    public static void Log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
