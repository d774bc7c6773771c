/*
 * Downloads files over HTTP into a temp path and moves them into place. Each start of the service
 * runs its own thread through fetchInBackground, which calls the blocking fetch and posts the
 * result back to the main thread. The callback then drops the temp path from the shared list,
 * sends a local UPDATE_DATA_DOWNLOAD broadcast and stops that start.
 */
package com.selmeria.popkorn.playgroup.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.util.Applog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one file per start; the shared fetch helpers below also serve
 * DownloadService_All_videos, DownloadApkService and ZPlayerUtils.
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    /** Temp paths of downloads in progress; only touched on the main thread. */
    public static ArrayList<String> path;

    interface Listener {
        void onFetched(boolean success);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String tempPath = intent.getStringExtra(AppConstant.Extra.LOCAL_PATH);
        Applog.d(TAG, "Downloading " + intent.getStringExtra(AppConstant.Extra.NAME) + " :: " + tempPath);
        fetchInBackground(intent.getStringExtra(AppConstant.Extra.SERVER_PATH), tempPath,
                intent.getStringExtra(AppConstant.Extra.LOCAL_ACTUAL_PATH), new Listener() {
                    @Override
                    public void onFetched(boolean success) {
                        if (path != null) {
                            path.remove(tempPath);
                        }
                        broadcastDone(DownloadService.this);
                        // The service ends only when the most recent start calls stopSelf, so
                        // parallel downloads keep it alive.
                        stopSelf(startId);
                    }
                });
        // Because the service is not sticky, a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs fetch on a new thread and reports the result on the main thread. */
    static void fetchInBackground(final String url, final String tempPath, final String localPath,
                                  final Listener listener) {
        // The handler is bound to the main looper, so every listener runs on the main thread,
        // which lets the static lists be used without locking.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new thread is made for each call, so several downloads can run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = fetch(url, tempPath, localPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFetched(success);
                    }
                });
            }
        }).start();
    }

    static void broadcastDone(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppConstant.Extra.UPDATE_DATA_DOWNLOAD));
    }

    /**
     * Blocking: GETs url into tempPath, then moves it to localPath (left at tempPath when localPath
     * is null). On failure the temp file is deleted and false returned.
     */
    public static boolean fetch(String url, String tempPath, String localPath) {
        File temp = new File(tempPath);
        HttpURLConnection connection = null;
        try {
            temp.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connection waits at most 15 s to connect and 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // Both streams close before the move, so every byte is flushed to the temp file before
            // it is renamed or copied.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                copy(in, out);
            }
            if (localPath != null) {
                move(temp, new File(localPath));
            }
            Applog.d(TAG, "Downloaded " + url);
            return true;
        } catch (IOException e) {
            Applog.e(TAG, "Download failed " + url + " :: " + e);
            // A malformed URL or a failed move also lands here, since both throw IOException.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void move(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        // A rename works on the same volume, but across volumes, such as from internal memory to a
        // card, it fails and the bytes are copied instead.
        if (from.renameTo(to)) {
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            // A partial target is removed and the error is passed up, so fetch also deletes the
            // temp file.
            to.delete();
            throw e;
        }
        from.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            // Only count bytes are written, because the last read may be short: 20000 bytes go out
            // as 8192, 8192 and 3616.
            out.write(buffer, 0, count);
        }
    }
}
