package com.selmeria.popkorn.playgroup.util;

import android.content.Context;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;

import java.io.File;

public class FileUtil {

    /**
     * True when the data file is in one of the folders ImageAdapter.PlayData reads from: internal
     * storage, then the memory card's data folder and its Android 5 download folder.
     */
    public static boolean isDataFileExist(Context context, String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        if (new File(StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + path).isFile()) {
            return true;
        }
        String card = StorageUtil.getExternalStoragePath(context);
        if (card == null || card.length() == 0) {
            return false;
        }
        return new File(card + AppConstant.FOLDER_PATH + File.separator + path).isFile()
                || new File(card + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + path).isFile();
    }
}
