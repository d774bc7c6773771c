/*
 * Follows a topic's game from download to launch in the external player app. encryptedGame builds
 * the file layout these tests expect the app to read: a 16-byte IV followed by an
 * AES-CBC-encrypted zip holding game/index.html. Each test puts that file on the server or
 * straight into the app folder, opens the grid on chapter 2434 through openGrid, and taps the
 * first tile through tapFreeTile. setUp clears the download service's static lists before each
 * test, since they keep their values between tests.
 */
package com.selmeria.popkorn.playgroup;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.GridView;

import com.selmeria.popkorn.playgroup.database.DatabaseHelperAssess_UserUsage;
import com.selmeria.popkorn.playgroup.download.DownloadService_All_videos;
import com.selmeria.popkorn.playgroup.model.TopicsDetails;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TopicPlayTest {

    /**
     * The same relative path serves as the server path and, under PlaygroupGujApp, as the local
     * path.
     */
    private static final String GAME = "games/2434/1.zip";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Set by openGrid and read inside the polling lambdas.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // These lists are static on the download service, so leftovers from an earlier test would
        // otherwise be counted here.
        DownloadService_All_videos.listFiles = null;
        DownloadService_All_videos.downloadList = null;
    }

    @Test
    public void freeTileDownloadsThenPlaysItsGame() throws Exception {
        server.put(GAME, encryptedGame());
        openGrid();
        tapFreeTile();
        // The first tap, with no local copy, must start DownloadService_All_videos; Robolectric
        // only records the start, so the test runs the service itself.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService_All_videos.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadService_All_videos.class, download).create().startCommand(0, 1);
        // Polls until the grid's first item reports its data present, then checks the file was
        // written under PlaygroupGujApp.
        Wait.until(() -> ((TopicsDetails) grid.getAdapter().getItem(0)).isDataExists());
        assertTrue(new File(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/" + GAME).isFile());

        // The permission flag is set and a launcher activity is registered for the player package
        // so the package manager resolves it as installed.
        PrefrenceHelper.setIsGivenPermission(app, true);
        ComponentName player = new ComponentName(AppConstant.PLAYER_PACKAGE_NAME, "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        tapFreeTile();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AppConstant.PLAYER_PACKAGE_NAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        File root = Environment.getExternalStorageDirectory();
        // The second tap must launch the player, copy the game to pkdemo/game.zip, unpack
        // game/index.html under external storage, and record one usage row.
        assertTrue(new File(root, "pkdemo/game.zip").isFile() && new File(root, "game/index.html").isFile());
        try (DatabaseHelperAssess_UserUsage usage = new DatabaseHelperAssess_UserUsage(app)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(usage.getReadableDatabase(), "UserUsage"));
        }
    }

    @Test
    public void missingPlayerIsDownloadedAndInstalled() throws Exception {
        write(new File(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/" + GAME), encryptedGame());
        // The game is present but no player is registered, so the tap is expected to fetch the
        // player APK from the server into filesDir and start an ACTION_VIEW install of it.
        server.put(AppConstant.PLAYER_APK_NAME, new byte[]{1});
        openGrid();
        tapFreeTile();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(app.getFilesDir(), AppConstant.PLAYER_APK_NAME).isFile());
    }

    @Test
    public void downloadAllQueuesEveryGameNotYetThere() throws Exception {
        write(new File(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/" + GAME), encryptedGame());
        TopicActivity activity = openGrid();
        Wait.until(() -> ((TopicsDetails) grid.getAdapter().getItem(0)).isDataExists());
        // behind the licence check: what "Download all" runs for a licensed user
        activity.new DownloadData().execute();
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        // Game 1 is already on disk, so only games/2434/2.zip is queued, giving a list of size 1.
        assertEquals(1, DownloadService_All_videos.downloadList.size());
        assertTrue(DownloadService_All_videos.downloadList.get(0).url.endsWith("games/2434/2.zip"));
    }

    private TopicActivity openGrid() throws Exception {
        // Both static fields are read when the activity is created, so they are set before
        // building it.
        AppConstant.SubjectStandardID = 263;
        AppConstant.CHAPTERID = 2434;
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        grid = activity.findViewById(R.id.grd_display);
        // The adapter is set asynchronously, so it is polled for before any tile is used.
        Wait.until(() -> grid.getAdapter() != null);
        return activity;
    }

    private void tapFreeTile() {
        // getView with a null convertView builds a new tile carrying its click listener; the tile
        // is never attached to the grid.
        grid.getAdapter().getView(0, null, grid).performClick();
    }

    private static byte[] encryptedGame() throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest of the file name "1.zip", giving
        // AES-128.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("1.zip".getBytes(UTF_8));
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The IV is written unencrypted ahead of the ciphertext, so a reader takes the first 16
        // bytes as the IV.
        file.write(iv);
        // Closing the ZipOutputStream also closes the CipherOutputStream, which writes the final
        // padded block; without the close, the last block would be missing.
        try (ZipOutputStream out = new ZipOutputStream(new CipherOutputStream(file, cipher))) {
            out.putNextEntry(new ZipEntry("game/index.html"));
            out.write("<html/>".getBytes(UTF_8));
        }
        return file.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are created first, because Files.write does not create them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
