/*
 * Checks and renews the app's access to the folder granted on the memory card, and deletes data
 * folders through Util.deleteDataFolder.
 */
package com.selmeria.popkorn.playgroup.storage;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.text.TextUtils;

import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;
import com.selmeria.popkorn.playgroup.util.Util;

import java.io.File;

public class FileUtilold {

    private Context mContext;

    public FileUtilold(Context context) {
        mContext = context;
    }

    /**
     * The memory card is there and the app still holds write access to the folder granted on it.
     */
    public boolean sdCardMountedWithApp() {
        // With no card root there is no access, so no grant is looked at.
        if (TextUtils.isEmpty(StorageUtil.getExternalStoragePath(mContext))) {
            return false;
        }
        Uri uri = PrefrenceHelper.getSharedPrefrenceUri(mContext);
        for (UriPermission permission : mContext.getContentResolver().getPersistedUriPermissions()) {
            // The saved tree URI must equal a persisted grant that includes write access, and a
            // read-only grant does not count.
            if (permission.getUri().equals(uri) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the granted folder's access again.
     */
    public void createFile(Uri treeUri) {
        try {
            mContext.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            // Any failure, such as a grant that is gone, is only logged, so the caller cannot tell
            // it happened.
            Applog.e("FileUtilold", "no access to " + treeUri + " " + e);
        }
    }

    public void deleteFile(File file) {
        Util.deleteDataFolder(file);
    }
}
