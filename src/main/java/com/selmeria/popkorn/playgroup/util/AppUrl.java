package com.selmeria.popkorn.playgroup.util;

import android.content.Context;

/**
 * The server base is the one setting every URL of the app starts from; the start and the tests
 * point it at the server stand-in.
 */
public class AppUrl {

    public static String IP_INTERNET = "http://203.0.113.10/";
    public static final String GET_LATEST_APK = "service/scratchcardservice.svc/GetLatestApk";

    public static String getUrl(Context context, String method) {
        return IP_INTERNET + method;
    }

    public static String getDownLoadUrl(Context context) {
        return IP_INTERNET;
    }
}
