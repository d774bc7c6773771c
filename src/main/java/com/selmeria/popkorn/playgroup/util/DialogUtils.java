package com.selmeria.popkorn.playgroup.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmeria.popkorn.playgroup.R;

public class DialogUtils {

    /**
     * Safe to call from a background thread: the dialog is always shown on the main thread.
     */
    public static void showAlertDialog(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton("Ok", null)
                        .show();
            }
        });
    }
}
