/*
 * Works through the shared downloadList one model at a time on the main thread. next fetches the
 * head of the list, and its callback removes that model, broadcasts the update and calls next
 * again until the list is empty.
 */
package com.selmeria.popkorn.playgroup.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selmeria.popkorn.playgroup.model.DownloadModel;

import java.util.ArrayList;

/**
 * Downloads the queued models one after another. Callers add to both lists and start the service;
 * a start while the queue is running only extends it.
 */
public class DownloadService_All_videos extends Service {

    public static ArrayList<String> listFiles;
    public static ArrayList<DownloadModel> downloadList;

    private boolean running;
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // running stays true for the whole queue, so another start only updates lastStartId.
        if (!running) {
            next();
        }
        return START_NOT_STICKY;
    }

    private void next() {
        if (downloadList == null || downloadList.isEmpty()) {
            running = false;
            // lastStartId is the newest start, so this stop succeeds.
            stopSelf(lastStartId);
            return;
        }
        running = true;
        final DownloadModel model = downloadList.get(0);
        DownloadService.fetchInBackground(model.url, model.tempPath, model.localPath, new DownloadService.Listener() {
            @Override
            public void onFetched(boolean success) {
                if (listFiles != null) {
                    listFiles.remove(model.tempPath);
                }
                // The model is removed whether or not it downloaded, so a failed item is not
                // retried, and removal matches by DownloadModel identity.
                downloadList.remove(model);
                DownloadService.broadcastDone(DownloadService_All_videos.this);
                next();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
