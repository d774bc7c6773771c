/*
 * Network helpers: a connectivity check, the standard no-network dialog, and the logic that
 * decides from the server's GetLatestApk JSON whether a newer APK exists. The update check
 * compares the server's Version against the installed versionName as floats. It builds the
 * download URL from AppUrl's server base plus the APK path the server returned. getDownloadStatus
 * compares a download id with the finished id that PrefrenceHelper stored.
 */
package com.selmeria.popkorn.playgroup.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selmeria.popkorn.playgroup.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the connectivity service is missing, the result is no network, just as when there
        // is no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage("No Internet Connection. Please check your network and try again.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The server path of the offered APK when the answer offers a version newer than the
     * installed one, else null.
     */
    public static String isUpdatedApkAvailable(Context context, String doc) {
        try {
            JSONObject result = new JSONObject(doc).optJSONObject("GetLatestApkResult");
            if (result == null) {
                return null;
            }
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both version strings are read as floats: for example, Version "2.1" against
            // installed "2.0" gives 2.1 > 2.0, so the method returns the server base plus ApkPath;
            // equal or lower versions fall through to null.
            if (Float.parseFloat(result.getString("Version")) > Float.parseFloat(current)) {
                return AppUrl.getDownLoadUrl(context) + result.getString("ApkPath");
            }
        } catch (JSONException | NumberFormatException | android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean getDownloadStatus(long id, Context context) {
        // Both the stored default and the "no id" value are -1, so an id of -1 never counts as
        // finished, even when no finished id was ever saved.
        return id != -1 && id == PrefrenceHelper.getFinishedDownloadId(context);
    }
}
