/*
 * Starts a background download of the update APK and tracks it in preferences. An id is registered
 * before the fetch and marked finished when the fetch succeeds.
 */
package com.selmeria.popkorn.playgroup.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;

/**
 * Downloads the update APK to getAPKPath + "_tmp". LevelSelectionActivity renames and installs it
 * on a later launch, once the download id is the finished one.
 */
public class DownloadApkService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra(AppConstant.Extra.SERVER_PATH);
        // The start time in milliseconds serves as this download's id, and the callback captures
        // it so that it marks this download and not a later one.
        final long id = System.currentTimeMillis();
        PrefrenceHelper.addDownloadId(this, id);
        DownloadService.fetchInBackground(url, AppConstant.getAPKPath(this) + "_tmp", null, new DownloadService.Listener() {
            @Override
            public void onFetched(boolean success) {
                if (success) {
                    PrefrenceHelper.setFinishedDownloadId(DownloadApkService.this, id);
                } else {
                    PrefrenceHelper.addDownloadId(DownloadApkService.this, -1);
                }
                // stopSelf(startId) stops the service only if this is the most recent start.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
