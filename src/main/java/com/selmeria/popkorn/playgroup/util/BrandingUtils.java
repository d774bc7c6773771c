/*
 * Fetches images over HTTP, writes bitmaps as PNG files and writes text to files, creating missing
 * parent folders first. A failure in any of them is logged under the BrandingUtils tag and never
 * thrown. A failed fetch returns null, and saveImage treats null as nothing to write, so the
 * result of getBitmapFromURL can be passed straight to saveImage.
 */
package com.selmeria.popkorn.playgroup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BrandingUtils {

    private static final String TAG = "BrandingUtils";

    /**
     * The image at the URL, or null when it can't be fetched.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                // The connection is released in finally, after the try-with-resources has closed
                // the stream, whether or not decoding succeeded.
                connection.disconnect();
            }
        } catch (IOException e) {
            Applog.e(TAG, "image not fetched: " + src + " " + e);
            return null;
        }
    }

    public static void saveImage(Context context, Bitmap bitmap, String path) {
        // A null bitmap, as getBitmapFromURL returns on failure, writes no file and leaves any
        // older file at the path as it was.
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Applog.e(TAG, "image not saved: " + path + " " + e);
        }
    }

    public static void writeToFile(String data, Context context, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // FileWriter replaces any earlier content of the file rather than appending to it.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(data);
        } catch (IOException e) {
            Applog.e(TAG, "text not saved: " + path + " " + e);
        }
    }
}
