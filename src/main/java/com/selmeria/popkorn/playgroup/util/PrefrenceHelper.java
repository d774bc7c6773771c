/*
 * Keeps the app's settings in the context's default SharedPreferences: the branding flag, the
 * folder that data is stored in, the pending and finished download ids, a version number, the
 * memory card binding, the card's granted folder URI and a permission flag. Each getter returns a
 * fixed default when its key was never written. Each setter uses apply(), so the next read sees
 * the new value at once while the disk write finishes in the background. MyReceiver clears the
 * card settings together: bind status false, URI empty and store path internal.
 */
package com.selmeria.popkorn.playgroup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.selmeria.popkorn.playgroup.storage.StorageUtil;

public class PrefrenceHelper {

    private static final String BRANDING_DOWNLOADED = "branding_downloaded";
    private static final String STORE_DATA_PATH = "store_data_path";
    private static final String DOWNLOAD_ID = "download_id";
    private static final String FINISHED_DOWNLOAD_ID = "finished_download_id";
    private static final String VERSION = "version";
    private static final String BIND_SDCARD_STATUS = "bind_sdcard_status";
    private static final String SDCARD_URI = "sdcard_uri";
    private static final String IS_GIVEN_PERMISSION = "is_given_permission";

    /**
     * Every method goes through the default preferences file, so any other code that uses
     * PreferenceManager's defaults sees these same keys.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isBrandingDownloaded(Context context) {
        return prefs(context).getBoolean(BRANDING_DOWNLOADED, false);
    }

    public static void setBrandingDownloaded(Context context) {
        prefs(context).edit().putBoolean(BRANDING_DOWNLOADED, true).apply();
    }

    /**
     * The memory card is the storage choice: the store path is not the internal one.
     */
    public static boolean isMemoryCardSelected(Context context) {
        // The store path defaults to the internal path, so the answer is false until another path
        // is saved; the comparison is an exact string match.
        return !StorageUtil.getInternalStoragePath().equals(getStoreDataPath(context));
    }

    public static String getStoreDataPath(Context context) {
        return prefs(context).getString(STORE_DATA_PATH, StorageUtil.getInternalStoragePath());
    }

    public static void setStoreDataPath(Context context, String path) {
        prefs(context).edit().putString(STORE_DATA_PATH, path).apply();
    }

    public static long getDownloadId(Context context) {
        // -1 means that no download id is stored.
        return prefs(context).getLong(DOWNLOAD_ID, -1);
    }

    public static void addDownloadId(Context context, long id) {
        prefs(context).edit().putLong(DOWNLOAD_ID, id).apply();
    }

    public static long getFinishedDownloadId(Context context) {
        // -1 means no finished download; NetUtils.getDownloadStatus never reports -1 as finished.
        return prefs(context).getLong(FINISHED_DOWNLOAD_ID, -1);
    }

    public static void setFinishedDownloadId(Context context, long id) {
        prefs(context).edit().putLong(FINISHED_DOWNLOAD_ID, id).apply();
    }

    public static int getVersion(Context context) {
        // The version is 0 until setVersion is called.
        return prefs(context).getInt(VERSION, 0);
    }

    public static void setVersion(Context context, int version) {
        prefs(context).edit().putInt(VERSION, version).apply();
    }

    public static boolean isBindSdcardStatus(Context context) {
        return prefs(context).getBoolean(BIND_SDCARD_STATUS, false);
    }

    public static void setBindSdcardStatus(Context context, boolean status) {
        prefs(context).edit().putBoolean(BIND_SDCARD_STATUS, status).apply();
    }

    public static Uri getSharedPrefrenceUri(Context context) {
        // An empty stored string parses to an empty Uri rather than null; MyReceiver stores "" to
        // clear the card's folder.
        return Uri.parse(prefs(context).getString(SDCARD_URI, ""));
    }

    public static void setSharedPrefrenceUri(Context context, String uri) {
        prefs(context).edit().putString(SDCARD_URI, uri).apply();
    }

    public static boolean getIsGivenPermission(Context context) {
        return prefs(context).getBoolean(IS_GIVEN_PERMISSION, false);
    }

    public static void setIsGivenPermission(Context context, boolean given) {
        prefs(context).edit().putBoolean(IS_GIVEN_PERMISSION, given).apply();
    }
}
