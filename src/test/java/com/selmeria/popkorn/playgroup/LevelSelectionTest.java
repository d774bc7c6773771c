/*
 * Drives the level-selection launcher and the screens it leads to under Robolectric, with each
 * test talking to its own local HTTP server, which ServerRule starts and points AppUrl.IP_INTERNET
 * at. Tests put the files a request should find into the server folder before launching, because
 * the launcher's network work begins during activity setup. They then poll for asynchronous
 * results with Wait.until. Where a step sits behind a licence check, a test sets the application's
 * licence fields directly and runs the private activity method through call.
 */
package com.selmeria.popkorn.playgroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmeria.popkorn.playgroup.database.DBLooknLearn;
import com.selmeria.popkorn.playgroup.download.DownloadApkService;
import com.selmeria.popkorn.playgroup.kyc.RegistrationActivity;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.Controller;
import com.selmeria.popkorn.playgroup.util.NetUtils;
import com.selmeria.popkorn.playgroup.util.PrefHelper;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;
import com.selmeria.registration.LicenceInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {

    /**
     * JUnit runs the rule's before and after around every test, so each test gets a new data
     * folder and server; server.put must happen before the code that requests the file runs.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * IsVerified is stored before setup because setup runs onCreate through onResume at once;
     * StartApp shows that an unverified launch starts RegistrationActivity instead of staying on
     * this screen.
     */
    private LevelSelectionActivity launchVerified() {
        PrefHelper.putBoolean("IsVerified", true);
        return Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
    }

    /**
     * Reaches private no-argument methods by name; getDeclaredMethod looks only at the target's
     * own class, so an inherited method throws NoSuchMethodException, and an exception thrown
     * inside arrives wrapped in InvocationTargetException.
     */
    private static void call(Object target, String method) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(target);
    }

    @Test
    public void registrationRefusesBlankFieldsAndWhatTheServerRefuses() throws Exception {
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.btnRegister).performClick();
        // The blank-name and blank-mobile refusals are read straight after the click, so they are
        // expected synchronously.
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        ((EditText) registration.findViewById(R.id.edtName)).setText("Asha");
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) registration.findViewById(R.id.edtMobile)).setText("12");
        registration.findViewById(R.id.btnRegister).performClick();
        // Unlike the two checks above, this message is polled for, because it is not expected to
        // be present straight after the click.
        Wait.until(() -> "MobileNo must be exactly 10 digits".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the verified flag must still be false and the registration screen must
        // still be open.
        assertFalse(PrefHelper.getBoolean("IsVerified", false));
        assertFalse(registration.isFinishing());
    }

    @Test
    public void tilesOpenTheirScreensWithTitlesAndShareAndSettings() {
        LevelSelectionActivity activity = launchVerified();
        assertEquals("Version : 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        // Each row holds a tile view id, the screen class it opens, that screen's expected title,
        // a play button on it, and the chapter id the button must leave in AppConstant.CHAPTERID;
        // for the first row, tapping the BalBhavan tile and then its play button must start
        // TopicActivity with CHAPTERID 2467.
        Object[][] tiles = {{R.id.iv_pk_level_balbhavan, BalBhavanActivity.class, "BALBHAVAN", R.id.btn_level_02_pa_pa_pagali_play, 2467},
                {R.id.iv_pk_level_jr_kg, JuniourActivity.class, "Jr. KG.", R.id.btn_level_02_maths_play, 2437},
                {R.id.iv_pk_level_sr_kg, SeniourActivity.class, "Sr. KG.", R.id.btn_level_02_math_play, 2441}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own tap started; feeding it to buildActivity hands the screen the extras
            // the tile sent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            BaseActivity screen = Robolectric.buildActivity((Class<? extends BaseActivity>) tile[1], intent).setup().get();
            assertEquals(tile[2], ((TextView) screen.findViewById(R.id.txtSubjectName)).getText().toString());
            screen.findViewById((Integer) tile[3]).performClick();
            assertEquals(TopicActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // CHAPTERID is a static field that every tap overwrites, so it is checked straight
            // after each play click.
            assertEquals(tile[4], AppConstant.CHAPTERID);
        }
        // The learn-zone tile skips the subject screens and opens TopicActivity directly, with
        // chapter 2811.
        activity.findViewById(R.id.iv_pk_learn_zone).performClick();
        Intent topics = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals(2811, AppConstant.CHAPTERID);

        activity.findViewById(R.id.btnAppSharing).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button wraps an ACTION_SEND intent in a chooser, so the inner intent is read
        // from EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offeredUpdateIsDownloadedThenInstalledOnTheNextLaunch() throws Exception {
        // The APK is placed before launch because the update check starts with the launcher.
        server.put("apk/45/1.1.apk", "new version".getBytes(StandardCharsets.UTF_8));
        final LevelSelectionActivity first = launchVerified();
        // The update dialog appears only after the background check completes, so it is polled
        // for.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application update is available?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work is posted to the main looper; idling it runs that work so the
        // service start is recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent service = shadowOf(first.getApplication()).getNextStartedService();
        // The service receives the full URL, made from the server base URL plus the relative APK
        // path.
        assertEquals(server.server.baseUrl() + "apk/45/1.1.apk", service.getStringExtra("SERVER_PATH"));
        // Robolectric records started services without running them, so the test builds the
        // download service from the captured intent and calls startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
        // Polls until the download id stored in preferences reports a finished download.
        Wait.until(() -> NetUtils.getDownloadStatus(PrefrenceHelper.getDownloadId(first), first));

        // A second launch is expected to find the downloaded APK at getAPKPath and start an
        // installer; the wrapped VIEW intent carries the package-archive type and a content URI
        // from the app's FileProvider authority.
        LevelSelectionActivity next = launchVerified();
        Wait.until(() -> new File(AppConstant.getAPKPath(next)).exists());
        Intent install = shadowOf(next).getNextStartedActivity();
        Intent view = install.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("com.selmeria.popkorn.playgroup_guj.provider", view.getData().getAuthority());
    }

    @Test
    public void updateAnswerWithoutANewerVersionOffersNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // No update is offered for a null result, nor for a version equal to the running 1.0 that
        // txtVersion shows.
        assertNull(NetUtils.isUpdatedApkAvailable(context, "{\"GetLatestApkResult\":null}"));
        assertNull(NetUtils.isUpdatedApkAvailable(context,
                "{\"GetLatestApkResult\":{\"Version\":\"1.0\",\"ApkPath\":\"apk/45/1.0.apk\"}}"));
    }

    @Test
    public void deviceLinkVersionReportAndBrandingOnEveryScreen() throws Exception {
        server.put("branding/L1/name.txt", "Sunshine School".getBytes(StandardCharsets.UTF_8));
        // Real 8x8 PNGs are written rather than placeholder bytes, so the app can decode the logo
        // and the two images.
        for (String image : new String[]{"logo", "image1", "image2"}) {
            File file = new File(server.data, "branding/L1/" + image + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A fixed ANDROID_ID makes the device report land at the predictable server path
        // devices/device-1.json.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        final LevelSelectionActivity activity = launchVerified();
        // Once the report has reached the server, no log message may contain the device id.
        Wait.until(() -> new File(server.data, "devices/device-1.json").exists());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("device-1"));
        }

        // behind the licence check: what the app sends once a licence is active
        final PopKornGujaratiVolleyUtils app = (PopKornGujaratiVolleyUtils) activity.getApplication();
        // The licence carries "L1", which matches the branding folder written above and the
        // LicenceNumber sent below.
        app.licences = new ArrayList<>(Arrays.asList(new LicenceInformation(45, "263", "L1")));
        call(activity, "checkVersioning");
        // checkVersioning is expected to store version 1 in preferences once its request
        // completes.
        Wait.until(() -> PrefrenceHelper.getVersion(app) == 1);
        // Nothing is called on the Controller afterwards, so constructing it is expected to send
        // the client-detail request for licence L1 by itself.
        new Controller(activity, AppUrl.IP_INTERNET + "service/scratchcardservice.svc/GetClientDetail",
                "{\"LicenceNumber\":\"L1\"}", 200);
        Wait.until(() -> PrefrenceHelper.isBrandingDownloaded(app));

        // The third image must exist under the branding folder, and both the already open launcher
        // and a newly built BalBhavan screen must show the school name and a visible logo.
        assertTrue(new File(AppConstant.BRANDING_ROOT_FOLDER_IMAGE + AppConstant.FILE_IMAGE2_NAME).exists());
        BalBhavanActivity screen = Robolectric.buildActivity(BalBhavanActivity.class).setup().get();
        for (BaseActivity shown : new BaseActivity[]{activity, screen}) {
            TextView name = (TextView) shown.findViewById(R.id.txt_school_name);
            assertEquals("Sunshine School", name.getText().toString());
            assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_school_logo).getVisibility());
        }
    }

    @Test
    public void elearningUpdateWritesTheContentDatabaseAndDeletesRemovedMedia() throws Exception {
        // The server version file for standard 263 deletes media and topic 24342 and adds topic
        // 24343, named Rang with number 3, in chapter 2434, together with its game zip entry.
        server.put("elearning/263/2.json", ("{\"SSMId\":263,\"VersionId\":2,\"DeleteMedia\":[24342],\"DeleteTopic\":[24342],"
                + "\"DeleteSubTopic\":[],\"AddOrUpdateTopic\":[{\"ChapterID\":2434,\"IsActive\":true,\"TopicID\":24343,"
                + "\"TopicName\":\"Rang\",\"TopicNumber\":3}],\"AddOrUpdateMedia\":[{\"FCID\":1,\"FileCategory\":1,"
                + "\"FileLength\":1,\"FileType\":1,\"MFChapterID\":2434,\"MFExtension\":\".zip\",\"MFID\":24343,"
                + "\"MFIsActive\":true,\"MFOriginalName\":\"3.zip\",\"MFPath\":\"games/2434/3.zip\",\"MFSequence\":1,"
                + "\"MFSubTopicID\":0,\"MFSystemName\":\"3.zip\",\"MFTopicID\":24343,\"StandardSubjectMapID\":263}]}")
                .getBytes(StandardCharsets.UTF_8));
        // An empty file is created where the update is expected to delete removed media, so its
        // absence can be asserted afterwards.
        File removed = new File(StorageUtil.getInternalStoragePath() + "PlaygroupGujApp/games/2434/2.zip");
        removed.getParentFile().mkdirs();
        removed.createNewFile();
        LevelSelectionActivity activity = launchVerified();

        // behind the licence check: the standards a licence registers
        ((PopKornGujaratiVolleyUtils) activity.getApplication()).registeredStandard = new ArrayList<>(Arrays.asList(263));
        call(activity, "checkElearningUpdation");
        // A support-library confirmation dialog comes first, and the result is a framework
        // AlertDialog, so each is polled through its own shadow.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Elearning Entries updated".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        DBLooknLearn db = new DBLooknLearn(activity);
        Cursor topics = db.selectRecord("select TopicName from TopicMaster where ChapterID=2434 order by TopicNumber");
        // TopicGridTest sees two topics in chapter 2434 before any update; one deleted and one
        // added leaves 2, and ordering by TopicNumber puts Rang, number 3, last.
        assertEquals(2, topics.getCount());
        topics.moveToLast();
        assertEquals("Rang", topics.getString(0));
        // The version row for SSMId 263 must be marked updated and hold VersionID 2.
        Cursor version = db.selectRecord("select VersionID from ELVersionMaster where SSMId=263 and updated=1");
        assertTrue(version.moveToFirst());
        assertEquals(2, version.getInt(0));
        assertFalse(removed.exists());
    }
}
