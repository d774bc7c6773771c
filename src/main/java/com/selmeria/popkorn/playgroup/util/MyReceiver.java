package com.selmeria.popkorn.playgroup.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmeria.popkorn.playgroup.storage.StorageUtil;

/**
 * Memory card mounted or removed: when the card that holds the data is gone, the data goes to
 * internal memory again.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Applog.d("MyReceiver", "" + intent.getAction());
        if (PrefrenceHelper.isMemoryCardSelected(context)
                && TextUtils.isEmpty(StorageUtil.getExternalStoragePath(context))) {
            PrefrenceHelper.setBindSdcardStatus(context, false);
            PrefrenceHelper.setSharedPrefrenceUri(context, "");
            PrefrenceHelper.setStoreDataPath(context, StorageUtil.getInternalStoragePath());
            Toast.makeText(context, "Memory card removed, data is stored in internal memory", Toast.LENGTH_LONG).show();
        }
    }
}
