/*
 * Shows a screen for two titles, each with an ebook button and a video button. An ebook button
 * sets the shared SubjectStandardID, picks the full or demo file name from the licence data on the
 * application object, and calls openPDF. openPDF opens an existing copy in FullScreenViewActivity
 * or otherwise starts a download through downloadPDF. A video button stores SubjectStandardID and
 * CHAPTERID in AppConstant and starts TopicActivity. Licences are set up in init during onCreate,
 * and onClick depends on that having happened. The static DownloadService.path list is shared with
 * the download code and is used here to stop a second download of the same temp file.
 */
package com.selmeria.popkorn.playgroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class BalBhavanActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BalBhavanActivity.class.getSimpleName();

    private Button btnEbookPaPagali, btnEbookSarjan, btnVideoPaPagali, btnVideoSarjan;
    private TextView txtSubjectName;
    private String subjectName;


    /**
     * Application object cast in init; it holds the licences, registeredStandard and
     * subjectToAllowCasting data read by onClick and openPDF.
     */
    private PopKornGujaratiVolleyUtils popkornApp;

    /**
     * Last selected live-video route; only openPDF updates it.
     */
    MediaRouter.RouteInfo route = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bal_bhavan);
        init();

        if (PrefrenceHelper.isBrandingDownloaded(this) ||
                Util.schoolAppInstalledOrNot(this)) {
            loadLogos();
        }

    }

    private void init() {
        btnEbookPaPagali = findViewById(R.id.btn_level_02_pa_pa_pagali);
        btnEbookSarjan = findViewById(R.id.btn_level_02_sarjan_kariye);
        btnVideoPaPagali = findViewById(R.id.btn_level_02_pa_pa_pagali_play);
        btnVideoSarjan = findViewById(R.id.btn_level_02_sarjan_kariye_play);
        btnEbookPaPagali.setOnClickListener(this);
        btnEbookSarjan.setOnClickListener(this);
        btnVideoPaPagali.setOnClickListener(this);
        btnVideoSarjan.setOnClickListener(this);

        txtSubjectName = findViewById(R.id.txtSubjectName);

        // A missing extra shows as the text null, because it is concatenated to an empty string.
        subjectName = getIntent().getStringExtra(AppConstant.Extra.LEVELSELECTION);
        txtSubjectName.setText("" + subjectName);

        // Creates the shared list when it does not exist yet, so that downloadPDF can call
        // contains and add on it without a null check.
        if (DownloadService.path == null) {
            DownloadService.path = new ArrayList<String>();
        }

        popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        try {
            // A failure is only printed; onClick treats null or empty licences as unlicensed and
            // opens demo files.
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // For an ebook button, the full file is used only when licences is non-empty and the
        // standard is registered; otherwise the demo file opens. SubjectStandardID has to be set
        // first, because openPDF reads it for the casting check.
        if (v.getId() == R.id.btn_level_02_pa_pa_pagali) {
            AppConstant.SubjectStandardID = 274;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF(AppConstant.PA_PA_PAGALI_BALBHAVAN);
                } else {
                    openPDF(AppConstant.PA_PA_PAGALI_BALBHAVAN_DEMO);
                }
            } else {
                openPDF(AppConstant.PA_PA_PAGALI_BALBHAVAN_DEMO);
            }
        } else if (v.getId() == R.id.btn_level_02_sarjan_kariye) {
            AppConstant.SubjectStandardID = 273;
            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
                    openPDF(AppConstant.CHALO_SARJAN_BALBHAVAN);
                } else {
                    openPDF(AppConstant.CHALO_SARJAN_BALBHAVAN_DEMO);
                }
            } else {
                openPDF(AppConstant.CHALO_SARJAN_BALBHAVAN_DEMO);
            }
        } else if (v.getId() == R.id.btn_level_02_pa_pa_pagali_play) {
            // Video buttons only store IDs for TopicActivity and pass a display title; no licence
            // check is made here.
            AppConstant.SubjectStandardID = 274;
            AppConstant.CHAPTERID = 2467;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "BALBHAVAN -> Pa pa pagli");
        } else if (v.getId() == R.id.btn_level_02_sarjan_kariye_play) {
            AppConstant.SubjectStandardID = 273;
            AppConstant.CHAPTERID = 2466;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "BALBHAVAN -> CHALO SARJAN KAYIYE");
        }
        // The ebook branches leave intent null, so only the video buttons reach startActivity.
        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * Shows a modal message with one button that dismisses it; the back key cannot cancel it.
     */
    private void displayAlertDialog(String strMessage) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(BalBhavanActivity.this);
        mBuilder.setTitle(R.string.app_name);
        mBuilder.setMessage(strMessage);
        mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.setCancelable(false);
        mBuilder.show();
    }


    private void openPDF(String subject) {

        // Licensed content that may not be cast: disconnect any presentation display
        if (popkornApp.licences != null && popkornApp.licences.size() > 0 &&
                popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID) &&
                (!popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID)) ||
                !popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID)))) {
            // getPresentationDisplay needs API 17, which is why a second version check is made; a
            // disconnect happens only when the selected route has a presentation display.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
                if (mMediaRouter != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                    if (route.getPresentationDisplay() != null) {
                        IdealUtils.disconnectCasting(this);
                    }
                }
            }
        }

        // Three locations are checked in this order: internal FOLDER_PATH, external FOLDER_PATH,
        // external FOLDER_PATH_DOWNLOAD. Example: the subject chalo_sarjan_balbhavan looks for
        // chalo_sarjan_balbhavan.pdf in each, and the first one that exists is opened.
        File file = new File(
                StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + subject + ".pdf");

        File extFile = new File(
                StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + subject + ".pdf");

        File lolipopFile =
                new File(StorageUtil.getExternalStoragePath(this)
                        + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + subject + ".pdf");

        if (file.exists()) {
            Intent intent = new Intent(this, FullScreenViewActivity.class);
            // The path handed to the viewer is rebuilt the same way as the File that was checked,
            // so both point to the same place.
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH,
                    StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + subject + ".pdf");
            startActivity(intent);
        } else if (extFile.exists()) {

            Intent intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this)
                    + AppConstant.FOLDER_PATH + File.separator + subject + ".pdf");
            startActivity(intent);

        } else if (lolipopFile.exists()) {

            Intent intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this)
                    + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + subject + ".pdf");
            startActivity(intent);

        } else {
            // No copy exists, so a download starts; the .pdf suffix is added here because
            // downloadPDF expects the full file name.
            downloadPDF(subject + ".pdf");
        }
    }

    private void downloadPDF(String subject) {

        // Example: the download base URL followed by chalo_sarjan_balbhavan.pdf.
        String URL = AppUrl.getDownLoadUrl(this) + subject;
        // These three destinations match the three locations openPDF checks; the storage settings
        // below decide which one is used.
        String filePathInternal = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + subject;
        String filePathForLolipop = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + subject;
        String filePath = StorageUtil.getExternalStoragePath(this)
                + AppConstant.FOLDER_PATH + File.separator + subject;


        // The temp file is always in internal storage, whatever the destination, e.g.
        // .../PlaygroupGujApp/chalo_sarjan_balbhavan.pdf_tmp.
        String mTempFilePath =
                StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + subject + "_tmp";

        // The download is refused when the temp file is on disk or its path is already listed, so
        // a repeated tap does not start a second download.
        if (!new File(mTempFilePath).exists() && !DownloadService.path.contains(mTempFilePath)) {
            if (NetUtils.isNetworkAvailable(this)) {
                // Added before any storage check; taken out again when the storage dialog is shown
                // below, since nothing is downloaded then.
                DownloadService.path.add(mTempFilePath);
                // On Android 5 with a memory card chosen, the file goes to the
                // FOLDER_PATH_DOWNLOAD folder and no write test is run.
                if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(this)) {
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData data = new DownloadData();
                    data.downloadData(mTempFilePath, filePathForLolipop, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                } else if (PrefrenceHelper.isMemoryCardSelected(this)) {
                    // Runs a write test of the chosen storage path; on failure the list entry is
                    // removed so that a later tap can try again.
                    if (!isDownloadPathExist(PrefrenceHelper.getStoreDataPath(this))) {
                        DownloadService.path.remove(mTempFilePath);
                        showStorageDialog();
                    } else {
                        Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                        DownloadData data = new DownloadData();
                        data.downloadData(mTempFilePath, filePath, URL, getString(R.string.app_name), this);
                        Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                    }
                } else {
                    // No memory card is selected, so the file goes to internal storage.
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData data = new DownloadData();
                    data.downloadData(mTempFilePath, filePathInternal, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                }
            } else {
                // Without a network nothing was added to the list, so a later tap can start the
                // download.
                NetUtils.showNetworkDialog(this);
            }
        } else {
            Toast.makeText(this, "Downloading is already in Progress", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tests whether the path can be written. On Android 5 it returns true without a test.
     * Otherwise it tests only when a memory card is selected, by writing and then deleting
     * temp.txt directly under path. An IOException gives false; any other exception is printed and
     * the result stays true. With internal storage selected it returns true.
     */
    private boolean isDownloadPathExist(String path) {
        boolean result = true;
        if (SystemUtil.isAndroid5()) {
            result = true;
        } else {
            if (PrefrenceHelper.isMemoryCardSelected(this)) {
                // mFile is a probe file under the app folder, deleted before and after the test;
                // if it is missing, delete just returns false.
                File mFile = new File(path + AppConstant.FOLDER_PATH + File.separator + "temp.txt");
                mFile.delete();
                try {
                    File gpxfile = new File(path + File.separator, "temp.txt");
                    Log.d("PATHS", path + File.separator + "temp.txt");
                    if (gpxfile.exists()) {
                        gpxfile.delete();
                    } else {
                        // Creates the path directory itself so that FileWriter can create the file
                        // in it.
                        gpxfile.getParentFile().mkdirs();
                    }
                    BufferedWriter bW = new BufferedWriter(new FileWriter(gpxfile));
                    try {
                        bW.write("test");
                        bW.newLine();
                        bW.flush();
                    } finally {
                        bW.close();
                    }
                    gpxfile.delete();
                    mFile.delete();
                } catch (IOException ignore) {
                    Log.e("IGNORE", "**IGNORE**");
                    ignore.printStackTrace();
                    Log.e("IGNORE", "**IGNORE**");
                    result = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Lets the user open the settings screen to change storage; neither button retries the
     * download.
     */
    public void showStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Acme Kids Media.").setCancelable(false).setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent in = new Intent(BalBhavanActivity.this, SettingsActivity.class);
                        startActivity(in);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
