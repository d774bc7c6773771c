/*
 * Starts DownloadService for one file, passing the URL, the temp path the bytes are written to,
 * the final path and a title for the log.
 */
package com.selmeria.popkorn.playgroup.download;

import android.content.Context;
import android.content.Intent;

import com.selmeria.popkorn.playgroup.AppConstant;

public class DownloadData {

    public void downloadData(String tempPath, String localPath, String url, String title, Context ctx) {
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(AppConstant.Extra.SERVER_PATH, url);
        intent.putExtra(AppConstant.Extra.LOCAL_PATH, tempPath);
        intent.putExtra(AppConstant.Extra.LOCAL_ACTUAL_PATH, localPath);
        intent.putExtra(AppConstant.Extra.NAME, title);
        ctx.startService(intent);
    }
}
