/*
 * Robolectric tests of the download paths. The BalBhavan e-book button starts DownloadService once
 * and then opens the downloaded PDF in FullScreenViewActivity. A failed download leaves no temp
 * file and lets the button start again. DownloadService_All_videos works through its static lists,
 * keeping the file the server has and dropping the missing one. Without a network the no-network
 * dialog appears and nothing starts. UnZip extracts a zip and refuses an entry that would land
 * outside its folder. Services are run by hand, and the tests wait for counted
 * UPDATE_DATA_DOWNLOAD local broadcasts.
 */
package com.selmeria.popkorn.playgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.selmeria.popkorn.playgroup.download.DownloadService;
import com.selmeria.popkorn.playgroup.download.DownloadService_All_videos;
import com.selmeria.popkorn.playgroup.ebook.FullScreenViewActivity;
import com.selmeria.popkorn.playgroup.model.DownloadModel;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.UnZip;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ServerRule server = new ServerRule();
    private Application app;
    /**
     * Counts UPDATE_DATA_DOWNLOAD broadcasts; tests save the count before running a service and
     * wait for it to grow.
     */
    private int broadcasts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DownloadService.path is static, so it is cleared here to keep a value left by an earlier
        // test out of this one.
        DownloadService.path = null;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(AppConstant.Extra.UPDATE_DATA_DOWNLOAD));
    }

    @Test
    public void balBhavanEbookDownloadsOnceThenOpens() throws Exception {
        String pdf = AppConstant.PA_PA_PAGALI_BALBHAVAN_DEMO + ".pdf";
        server.put(pdf, PDF);
        BalBhavanActivity activity = balBhavan();
        View button = activity.findViewById(R.id.btn_level_02_pa_pa_pagali);

        // The first click starts the download; the second comes before the service has run and
        // gets the in-progress toast instead of a second start.
        button.performClick();
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("Downloading is already in Progress", ShadowToast.getTextOfLatestToast());

        // Runs the service the clicks started and waits for its broadcast; only then is the PDF
        // expected under the internal PlaygroupGujApp folder.
        runStartedService(DownloadService.class);
        File local = new File(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/" + pdf);
        assertTrue(local.exists());

        // With the file present, the same button now opens the viewer on the local path instead of
        // downloading.
        button.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(local.getPath(), opened.getStringExtra(AppConstant.AppExtra.MEDIA_PATH));
    }

    @Test
    public void failedDownloadsLeaveNothingBehind() throws Exception {
        View button = balBhavan().findViewById(R.id.btn_level_02_sarjan_kariye);
        button.performClick();
        // No file is put on the server for this book, so the download fails, and neither its
        // "_tmp" file nor an entry in DownloadService.path may remain.
        runStartedService(DownloadService.class);
        assertFalse(new File(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/"
                + AppConstant.CHALO_SARJAN_BALBHAVAN_DEMO + ".pdf_tmp").exists());
        assertTrue(DownloadService.path.isEmpty());
        button.performClick();
        // After the failure, the button starts a fresh download rather than reporting one in
        // progress.
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());

        server.put("games/one.zip", PDF);
        File local = tmp.newFolder("local");
        DownloadService_All_videos.listFiles = new ArrayList<>();
        DownloadService_All_videos.downloadList = new ArrayList<>();
        // One model names a file the server has and one names a file it lacks; each gets a temp
        // path under .Temp and a final path, and the temp path is listed in listFiles.
        for (String name : new String[]{"one.zip", "missing.zip"}) {
            DownloadModel model = new DownloadModel();
            model.url = AppUrl.getDownLoadUrl(app) + "games/" + name;
            model.tempPath = local + "/.Temp/games/" + name + "_tmp";
            model.localPath = local + "/games/" + name;
            DownloadService_All_videos.listFiles.add(model.tempPath);
            DownloadService_All_videos.downloadList.add(model);
        }
        int before = broadcasts;
        Robolectric.buildService(DownloadService_All_videos.class).create().startCommand(0, 1);
        // The count must rise by two, one broadcast per model, which covers both the success and
        // the failure.
        Wait.until(() -> broadcasts == before + 2);
        assertTrue(DownloadService_All_videos.listFiles.isEmpty() && DownloadService_All_videos.downloadList.isEmpty());
        assertTrue(new File(local, "games/one.zip").exists());
        assertFalse(new File(local, "games/missing.zip").exists() || new File(local, ".Temp/games/missing.zip_tmp").exists());
    }

    @Test
    public void withoutNetworkTheNetworkDialogShowsAndNothingDownloads() {
        // With no active network, the click must show the dialog whose message begins like
        // NetUtils.showNetworkDialog and must start no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        balBhavan().findViewById(R.id.btn_level_02_pa_pa_pagali).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No Internet Connection"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unZipExtractsAndRefusesEscapingEntries() throws Exception {
        File dest = tmp.newFolder("dest");
        File good = zip("good.zip", "a/b.txt");
        // The call runs the extraction on the test thread; deleteZip is true, so good.zip must be
        // gone afterwards.
        assertTrue(new UnZip(app, good.getPath(), dest.getPath(), true).doInBackground());
        assertTrue(new File(dest, "a/b.txt").exists());
        assertFalse(good.exists());

        // "../evil.txt" resolves to dest's parent folder, so extraction returns false and no
        // evil.txt is written there.
        File bad = zip("bad.zip", "../evil.txt");
        assertFalse(new UnZip(app, bad.getPath(), dest.getPath(), false).doInBackground());
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
    }

    private BalBhavanActivity balBhavan() {
        Intent intent = new Intent(app, BalBhavanActivity.class).putExtra(AppConstant.Extra.LEVELSELECTION, "Bal Bhavan");
        return Robolectric.buildActivity(BalBhavanActivity.class, intent).setup().get();
    }

    /**
     * Asserts that the last click started cls, then builds that service with the same intent, runs
     * one start command and waits for at least one broadcast.
     */
    private void runStartedService(Class<? extends Service> cls) throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        int before = broadcasts;
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
        Wait.until(() -> broadcasts > before);
    }

    /**
     * Bytes that begin with a PDF header serve as file content for both the e-book download and
     * the zip download.
     */
    private static final byte[] PDF = "%PDF-1.4 test".getBytes();

    private File zip(String name, String entry) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("x".getBytes());
        }
        return file;
    }
}
