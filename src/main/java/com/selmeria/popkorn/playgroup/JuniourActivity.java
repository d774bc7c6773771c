/*
 * Shows the Jr. KG screen with one e-book button and one video button for each of five subjects,
 * and routes each tap to its content. E-book taps set the shared AppConstant.SubjectStandardID and
 * choose the full or demo PDF, depending on whether the application's licences include that
 * standard. openPDF then either shows a local copy or hands off to downloadPDF. Video taps set
 * SubjectStandardID and CHAPTERID and open TopicActivity. The static DownloadService.path list,
 * created in init if absent, is shared with the download code as the record of downloads in
 * progress, so init must run before any tap.
 */
package com.selmeria.popkorn.playgroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.popkorn.playgroup.download.DownloadData;
import com.selmeria.popkorn.playgroup.download.DownloadService;
import com.selmeria.popkorn.playgroup.ebook.FullScreenViewActivity;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.storage.SystemUtil;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.popkorn.playgroup.util.IdealUtils;
import com.selmeria.popkorn.playgroup.util.NetUtils;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;
import com.selmeria.popkorn.playgroup.util.Util;
import com.selmeria.registration.ElearningExceptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the click listener itself so that one onClick can dispatch all ten buttons by view
 * id.
 */
public class JuniourActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JuniourActivity";
    private AppCompatButton btnEbookAspasDuniya;
    private AppCompatButton btnEbookMath;
    private AppCompatButton btnEbookGujarati;
    private AppCompatButton btnEbookSarjan;
    private AppCompatButton btnEbookEnglish;
    private AppCompatButton btnVideoAspasDuniya;
    private AppCompatButton btnVideoMath;
    private AppCompatButton btnVideoGujarati;
    private AppCompatButton btnVideoSarjan;
    private AppCompatButton btnVideoEnglish;
    private TextView txtSubjectName;
    /**
     * Label passed in by the caller under LEVELSELECTION and shown as the screen heading.
     */
    private String subjectName;
    /**
     * Application object, cast once in init; its licence fields decide full versus demo content
     * and whether the casting check runs.
     */
    private PopKornGujaratiVolleyUtils popkornApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up every button and the heading
        // by id.
        setContentView(R.layout.activity_juniour);

        init();

        // Logos are loaded only when branding was already downloaded or the school app is
        // installed; otherwise the layout stays as declared.
        if (PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this)) {
            loadLogos();
        }
    }

    private void init() {

        // E-book buttons share the accent tint and video buttons the primary tint, so the two
        // kinds of button look different from each other.
        ColorStateList eBookColorList = ContextCompat.getColorStateList(this, R.color.colorAccent);
        ColorStateList videoColorList = ContextCompat.getColorStateList(this, R.color.colorPrimary);

        btnEbookAspasDuniya = findViewById(R.id.btn_level_02_aas_pas_duniya);
        btnEbookAspasDuniya.setSupportBackgroundTintList(eBookColorList);

        btnEbookMath = findViewById(R.id.btn_level_02_maths);
        btnEbookMath.setSupportBackgroundTintList(eBookColorList);

        btnEbookGujarati = findViewById(R.id.btn_level_02_gujarati);
        btnEbookGujarati.setSupportBackgroundTintList(eBookColorList);

        btnEbookSarjan = findViewById(R.id.btn_level_02_sarjan_kariye);
        btnEbookSarjan.setSupportBackgroundTintList(eBookColorList);

        btnEbookEnglish = findViewById(R.id.btn_level_02_english);
        btnEbookEnglish.setSupportBackgroundTintList(eBookColorList);

        btnVideoAspasDuniya = findViewById(R.id.btn_level_02_aas_pas_duniya_play);
        btnVideoAspasDuniya.setSupportBackgroundTintList(videoColorList);

        btnVideoMath = findViewById(R.id.btn_level_02_maths_play);
        btnVideoMath.setSupportBackgroundTintList(videoColorList);

        btnVideoGujarati = findViewById(R.id.btn_level_02_gujarati_play);
        btnVideoGujarati.setSupportBackgroundTintList(videoColorList);

        btnVideoSarjan = findViewById(R.id.btn_level_02_sarjan_kariye_play);
        btnVideoSarjan.setSupportBackgroundTintList(videoColorList);

        btnVideoEnglish = findViewById(R.id.btn_level_02_english_play);
        btnVideoEnglish.setSupportBackgroundTintList(videoColorList);

        btnEbookAspasDuniya.setOnClickListener(this);
        btnEbookMath.setOnClickListener(this);
        btnEbookGujarati.setOnClickListener(this);
        btnEbookSarjan.setOnClickListener(this);
        btnEbookEnglish.setOnClickListener(this);
        btnVideoAspasDuniya.setOnClickListener(this);
        btnVideoMath.setOnClickListener(this);
        btnVideoGujarati.setOnClickListener(this);
        btnVideoSarjan.setOnClickListener(this);
        btnVideoEnglish.setOnClickListener(this);

        txtSubjectName = findViewById(R.id.txtSubjectName);
        subjectName = this.getIntent().getStringExtra(AppConstant.Extra.LEVELSELECTION);
        // Concatenating with "" turns a missing extra into the text "null" rather than passing
        // null to setText.
        txtSubjectName.setText("" + subjectName);

        // DownloadService.path is static and outlives this screen; it is created only when absent,
        // so entries for downloads still running are kept.
        if (DownloadService.path == null) {
            DownloadService.path = new ArrayList<String>();
        }

        // The cast holds only if PopKornGujaratiVolleyUtils is the application class this activity
        // runs under.
        popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        // A licence failure is only printed; the screen stays usable with whatever licence state
        // the application already holds, and with no licences every e-book tap opens a demo PDF.
        try {
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Stays null for the e-book buttons, since openPDF starts its own activity; only the video
        // branches fill it.
        Intent intent = null;

        // Each e-book branch sets the shared SubjectStandardID before calling openPDF, because
        // openPDF reads that static for the casting check. The full file opens only when there is
        // at least one licence and registeredStandard holds the id; e.g. Math with
        // registeredStandard [263, 266] opens "maths_jr_kg", while [263] opens "maths_jr_kg_demo".
        if (view.getId() == R.id.btn_level_02_aas_pas_duniya) {
            AppConstant.SubjectStandardID = 265;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("apni_asspass_jr_kg");
                else
                    openPDF("apni_asspass_jr_kg_demo");
            } else {
                // With no licences at all, the demo file is opened whatever the standard.
                openPDF("apni_asspass_jr_kg_demo");
            }

        } else if (view.getId() == R.id.btn_level_02_maths) {

            AppConstant.SubjectStandardID = 266;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("maths_jr_kg");
                else
                    openPDF("maths_jr_kg_demo");
            } else {
                openPDF("maths_jr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_gujarati) {

            AppConstant.SubjectStandardID = 264;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("gujarati_jr_kg");
                else
                    openPDF("gujarati_jr_kg_demo");
            } else {
                openPDF("gujarati_jr_kg_demo");
            }

        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye) {

            AppConstant.SubjectStandardID = 263;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("chalo_sarjan_jr_kg");
                else
                    openPDF("chalo_sarjan_jr_kg_demo");
            } else {
                openPDF("chalo_sarjan_jr_kg_demo");
            }


        } else if (view.getId() == R.id.btn_level_02_english) {

            AppConstant.SubjectStandardID = 272;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("english_jr_kg");
                else
                    openPDF("english_jr_kg_demo");
            } else {
                openPDF("english_jr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_aas_pas_duniya_play) {
            // Video branches store the standard and chapter ids in the shared AppConstant statics
            // and pass a display label under SUBJECTNAME; no licence check is made here.
            AppConstant.SubjectStandardID = 265;
            AppConstant.CHAPTERID = 2436;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Jr. KG. -> MARI AAS PASS NI DUNIYA");

        } else if (view.getId() == R.id.btn_level_02_maths_play) {
            AppConstant.SubjectStandardID = 266;
            AppConstant.CHAPTERID = 2437;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Jr. KG. -> MATH");
        } else if (view.getId() == R.id.btn_level_02_gujarati_play) {
            AppConstant.SubjectStandardID = 264;
            AppConstant.CHAPTERID = 2435;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Jr. KG. -> GUJARATI");
        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye_play) {
            AppConstant.SubjectStandardID = 263;
            AppConstant.CHAPTERID = 2434;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Jr. KG. -> CHALO SARJAN KAYIYE");
        } else if (view.getId() == R.id.btn_level_02_english_play) {
            AppConstant.SubjectStandardID = 272;
            AppConstant.CHAPTERID = 2465;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Jr. KG. -> My 1st step to english");
        }

        // Only a video button leaves intent set; an e-book button or an unknown id starts nothing
        // here.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows the message in a dialog that can be closed only through its Ok button.
     */
    private void displayAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Holds the live-video route found by the last openPDF call on API 17 or above; null until
     * then.
     */
    MediaRouter.RouteInfo route = null;

    private void openPDF(String fileName) {

        // The casting check runs only for a licensed, registered subject; demo files skip it.
        if (popkornApp.licences != null && popkornApp.licences.size() > 0
                && popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {

            // The check goes ahead when the subject's entry in subjectToAllowCasting is false or
            // when the subject has no entry; e.g. key "266" mapped to true skips the disconnect
            // for Math.
            if ((popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID)) ? !popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID)) : true)) {

                // MediaRouter needs API 16, and reading a route's presentation display needs API
                // 17, hence the two version guards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
                    if (mMediaRouter != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                            // A non-null presentation display means the selected route is showing
                            // on a second screen, so that connection is dropped before the book
                            // opens.
                            if (route.getPresentationDisplay() != null) {
                                IdealUtils.disconnectCasting(this);
                            }
                        }
                    }
                }
            }
        }

        // The three candidates are tried in this order and the first existing one is opened; e.g.
        // "maths_jr_kg" becomes maths_jr_kg.pdf under the internal FOLDER_PATH, then the external
        // FOLDER_PATH, then the external FOLDER_PATH_DOWNLOAD.
        File fileInternal = new File(StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + fileName + ".pdf");
        File fileExternal = new File(StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + fileName + ".pdf");
        File fileLolipop = new File(StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + fileName + ".pdf");

        if (fileInternal.exists()) {
            Intent intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + fileName + ".pdf");
            startActivity(intent);
        } else if (fileExternal.exists()) {
            Intent intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + fileName + ".pdf");
            startActivity(intent);
        } else if (fileLolipop.exists()) {
            Intent intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + fileName + ".pdf");
            startActivity(intent);
        } else {
            // When no copy exists anywhere, downloadPDF receives the name with its ".pdf"
            // extension, which it uses both in the URL and in the target paths.
            downloadPDF(fileName + ".pdf");
        }
    }

    private void downloadPDF(String fileName) {
        // The file name is appended directly to the base download URL, e.g. base +
        // "maths_jr_kg.pdf".
        String URL = AppUrl.getDownLoadUrl(this) + fileName;

        String filePathInternal = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + fileName;
        String filePathForLolipop = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + fileName;
        String filePathExternal = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + fileName;

        // The temporary path is always on internal storage, whatever the final target, and serves
        // as the key that marks a download as in progress.
        String mTempFilePath = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + fileName + "_tmp";

        // A download starts only when the temp file does not exist and its path is not listed in
        // DownloadService.path; a second tap during a download gets the "already in Progress"
        // toast instead.
        if (!new File(mTempFilePath).exists() && !DownloadService.path.contains(mTempFilePath)) {

            if (NetUtils.isNetworkAvailable(this)) {
                // The key is added before the download starts, so a repeated tap is blocked at
                // once.
                DownloadService.path.add(mTempFilePath);

                // On Android 5 with a memory card selected, the file goes to the external download
                // folder without any writability test.
                if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(this)) {
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData downloadData = new DownloadData();
                    downloadData.downloadData(mTempFilePath, filePathForLolipop, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                } else if (PrefrenceHelper.isMemoryCardSelected(this)) {
                    // On other versions a selected memory card is first tested by writing a file.
                    // On failure the key is removed again, so a later tap can retry, and the
                    // storage dialog is shown.
                    if (!isDownloadPathExist(PrefrenceHelper.getStoreDataPath(this))) {
                        DownloadService.path.remove(mTempFilePath);
                        showStorageDialog();
                    } else {
                        Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                        DownloadData downloadData = new DownloadData();
                        downloadData.downloadData(mTempFilePath, filePathExternal, URL, getString(R.string.app_name), this);
                        Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                    }

                } else {
                    // With no memory card selected, the file goes to the internal folder.
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData downloadData = new DownloadData();
                    downloadData.downloadData(mTempFilePath, filePathInternal, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                }
            } else {
                // Without a network, nothing is recorded in DownloadService.path and only the
                // network dialog appears.
                NetUtils.showNetworkDialog(this);
            }

        } else {
            Toast.makeText(this, "Downloading is already in Progress", Toast.LENGTH_LONG).show();
        }
    }

    // Checks whether the selected memory card path is writable by writing a test file.
    private boolean isDownloadPathExist(String filePaths) {

        // Starts true, so exceptions other than IOException leave the result true.
        boolean success = true;

        // No write test is made when SystemUtil.isAndroid5() holds or when no memory card is
        // selected; both cases return true.
        if (SystemUtil.isAndroid5()) {
            return success;
        } else if (PrefrenceHelper.isMemoryCardSelected(this)) {

            // This temp.txt under FOLDER_PATH is deleted before and after the test, while the test
            // file itself is written at the root of the given path.
            File file = new File(filePaths + AppConstant.FOLDER_PATH + File.separator + "temp.txt");
            file.delete();
            try {
                File gpxfile = new File(filePaths + File.separator, "temp.txt");
                Log.d("PATHS", filePaths + File.separator + "temp.txt");

                if (gpxfile.exists()) {
                    gpxfile.delete();
                } else {
                    // When the test file is absent, its parent directories are created so
                    // FileWriter can open it.
                    gpxfile.getParentFile().mkdirs();
                }
                BufferedWriter bW = new BufferedWriter(new FileWriter(gpxfile));
                // The finally block closes the writer even when write or flush fails, and the
                // IOException still reaches the catch below.
                try {
                    bW.write("test");
                    bW.newLine();
                    bW.flush();
                } finally {
                    bW.close();
                }
                // The test file is deleted after a successful write, leaving the card as it was.
                gpxfile.delete();
                file.delete();

            } catch (IOException ignore) {
                Log.e("IGNORE", "**IGNORE**");
                ignore.printStackTrace();
                Log.e("IGNORE", "**IGNORE**");
                // Any IOException while creating or writing the file marks the path unusable.
                success = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return success;
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside it. Setting opens
     * SettingsActivity, where the storage choice can be changed, and Cancel only dismisses, so the
     * download is not retried from here.
     */
    public void showStorageDialog() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Sample Learning Co.")
                .setCancelable(false).setTitle(R.string.app_name)
                .setPositiveButton("Setting",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent in = new Intent(JuniourActivity.this, SettingsActivity.class);
                                startActivity(in);

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
}
