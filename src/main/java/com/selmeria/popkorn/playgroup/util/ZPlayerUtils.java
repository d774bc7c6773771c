/*
 * Opening the installer needs the APK in the app's files folder, so the first call downloads it in
 * the background and later calls reuse it. A static flag lets only one download run at a time: a
 * repeat tap during a download does nothing, and a failed download clears the flag so that the
 * next tap tries again. On Android 7 and later the APK is handed to the installer through the
 * app's file provider; on older versions it is handed over as a file URI.
 */
package com.selmeria.popkorn.playgroup.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.MyFileProvider;
import com.selmeria.popkorn.playgroup.download.DownloadService;

import java.io.File;

/**
 * Installs the player app: downloads its APK into the files folder once, then opens the package
 * installer on it.
 */
public class ZPlayerUtils {

    /**
     * The flag is set in installZPlayer and cleared in onPostExecute; both of these run on the
     * main thread.
     */
    private static boolean isDownloading;

    public static void installZPlayer(final Context context) {
        final File apk = new File(context.getFilesDir(), AppConstant.PLAYER_APK_NAME);
        // An APK that is already present skips the download entirely.
        if (apk.exists()) {
            install(context, apk);
            return;
        }
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        Toast.makeText(context, "Downloading Player...", Toast.LENGTH_LONG).show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The download goes to a "_tmp" path beside the final one, and both paths are
                // passed to DownloadService.fetch; the URL is the server base plus the APK's name.
                return DownloadService.fetch(AppUrl.getDownLoadUrl(context) + AppConstant.PLAYER_APK_NAME,
                        apk.getPath() + "_tmp", apk.getPath());
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The flag is cleared before the result is checked, so a failed download can be
                // retried at once.
                isDownloading = false;
                if (success) {
                    install(context, apk);
                } else {
                    Toast.makeText(context, "Player download failed, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private static void install(Context context, File apk) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7 and later, a file URI cannot leave the app, so a content URI from the
            // provider registered under this authority is used instead.
            uri = MyFileProvider.getUriForFile(context, "com.selmeria.popkorn.playgroup_guj.provider", apk);
        } else {
            // The installer reads a file:// APK itself, so it must be readable outside the app.
            apk.setReadable(true, false);
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because the
        // context may not be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
