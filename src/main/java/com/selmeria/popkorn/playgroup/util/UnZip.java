/*
 * Background task that unpacks one zip file entry by entry, writing through an 8 KB buffer. It
 * checks every entry's resolved path against the destination folder before creating any file or
 * folder for it. Folders are created on demand, both for folder entries and for the parents of
 * file entries. The tests call doInBackground directly, so it also runs synchronously.
 */
package com.selmeria.popkorn.playgroup.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zipFile into destFolder; deleteZip removes the zip after a successful extraction.
 * Stops with false at an entry that would land outside destFolder.
 */
public class UnZip extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = UnZip.class.getSimpleName();

    private final String zipFile;
    private final String destFolder;
    private final boolean deleteZip;

    public UnZip(Context context, String zipFile, String destFolder, boolean deleteZip) {
        this.zipFile = zipFile;
        this.destFolder = destFolder;
        this.deleteZip = deleteZip;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            // The trailing separator makes the prefix test exact: a sibling folder such as "dest2"
            // does not start with "…/dest/".
            String root = new File(destFolder).getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                // Canonical paths resolve "..": for example, an entry "../evil.txt" becomes the
                // parent of destFolder plus evil.txt, which fails the prefix test before anything
                // is written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    Applog.e(TAG, "Entry outside the folder refused :: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Zips may hold file entries without separate folder entries, so each file's
                // parent folders are made here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one file.
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            Applog.e(TAG, "Unzip failed " + zipFile + " :: " + e);
            return false;
        }
        // The zip is deleted only after every entry was extracted; any early false return keeps
        // it.
        if (deleteZip) {
            new File(zipFile).delete();
        }
        return true;
    }
}
