/*
 * Shows a screen of ten buttons: five open a subject's PDF e-book and five open that subject's
 * video topic list. Each click first writes the chosen subject id into the shared static
 * AppConstant.SubjectStandardID (and, for videos, AppConstant.CHAPTERID). openPDF and the started
 * TopicActivity read those values afterwards. E-book clicks pick a full or demo file name from the
 * licence state held by the application object; openPDF then looks for that file in three storage
 * locations and falls back to downloadPDF. downloadPDF records a temp path in the shared
 * DownloadService.path list, so while that entry remains, another tap on the same book does not
 * start a second download.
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
 * The activity is itself the click listener for all ten subject buttons, so onClick tells them
 * apart only by view id.
 */
public class SeniourActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SeniourActivity";

    private TextView txtSubjectName;
    private String subjectName;

    /**
     * Assigned in init by casting the application object. Its licences, registeredStandard and
     * subjectToAllowCasting decide between full and demo books and whether an active cast is cut.
     */
    private PopKornGujaratiVolleyUtils popkornApp;

    private AppCompatButton btnEbookAspasDuniya, btnEbookMath, btnEbookGujarati, btnEbookSarjan, btnEbookEnglish;
    private AppCompatButton btnVideoAspasDuniya, btnVideoMath, btnVideoGujarati, btnVideoSarjan, btnVideoEnglish;


    /**
     * Holds the selected live-video route; it is set in openPDF only for a licensed, registered
     * subject whose casting is not allowed.
     */
    MediaRouter.RouteInfo route = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seniour);
        // init must run before any click can arrive, because onClick and openPDF dereference
        // popkornApp, which init assigns.
        init();

        // Logos are loaded only when branding was downloaded earlier or the school app is
        // installed; otherwise nothing is loaded here.
        if (PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this)) {
            loadLogos();
        }

    }

    private void init() {

        // E-book buttons share the accent tint and video buttons the primary tint, so the two
        // kinds of button differ by colour.
        ColorStateList eBookColorList = ContextCompat.getColorStateList(this, R.color.colorAccent);
        ColorStateList videoColorList = ContextCompat.getColorStateList(this, R.color.colorPrimary);

        btnEbookAspasDuniya = findViewById(R.id.btn_level_02_aas_pas_duniya);
        btnEbookAspasDuniya.setSupportBackgroundTintList(eBookColorList);

        btnEbookMath = findViewById(R.id.btn_level_02_math);
        btnEbookMath.setSupportBackgroundTintList(eBookColorList);

        btnEbookGujarati = findViewById(R.id.btn_level_02_gujarati);
        btnEbookGujarati.setSupportBackgroundTintList(eBookColorList);

        btnEbookSarjan = findViewById(R.id.btn_level_02_sarjan_kariye);
        btnEbookSarjan.setSupportBackgroundTintList(eBookColorList);

        btnEbookEnglish = findViewById(R.id.btn_level_02_english);
        btnEbookEnglish.setSupportBackgroundTintList(eBookColorList);


        btnVideoAspasDuniya = findViewById(R.id.btn_level_02_aas_pas_duniya_play);
        btnVideoAspasDuniya.setSupportBackgroundTintList(videoColorList);

        btnVideoMath = findViewById(R.id.btn_level_02_math_play);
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
        // The level name comes from the launching intent. Concatenating with "" turns a missing
        // extra into the text "null" rather than passing null to setText.
        subjectName = getIntent().getStringExtra(AppConstant.Extra.LEVELSELECTION);
        txtSubjectName.setText(subjectName + "");

        // DownloadService.path is a static list shared with the download code. It is created here
        // if no earlier screen did, because downloadPDF reads it and adds to it without a null
        // check.
        if (DownloadService.path == null) {
            DownloadService.path = new ArrayList<String>();
        }

        popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        // A licence failure is only printed and the screen still works. Clicks then use whatever
        // licence state the application object holds, and a null or empty licence list sends every
        // book to its demo file.
        try {
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // An e-book button opens the full file only when licences exist and registeredStandard
        // holds the subject id. For example, Math sets 270: with 270 registered it opens
        // maths_sr_kg, otherwise maths_sr_kg_demo. The id must be stored before openPDF is called,
        // because openPDF reads it from AppConstant.
        if (view.getId() == R.id.btn_level_02_aas_pas_duniya) {
            AppConstant.SubjectStandardID = 269;

            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("apni_asspass_sr_kg");
                else
                    openPDF("apni_asspass_sr_kg_demo");
            } else {
                openPDF("apni_asspass_sr_kg_demo");
            }

        } else if (view.getId() == R.id.btn_level_02_math) {
            AppConstant.SubjectStandardID = 270;

            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("maths_sr_kg");
                else
                    openPDF("maths_sr_kg_demo");
            } else {
                openPDF("maths_sr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_gujarati) {
            AppConstant.SubjectStandardID = 268;

            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("gujarati_sr_kg");
                else
                    openPDF("gujarati_sr_kg_demo");
            } else {
                openPDF("gujarati_sr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye) {
            AppConstant.SubjectStandardID = 267;

            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("chalo_sarjan_sr_kg");
                else
                    openPDF("chalo_sarjan_sr_kg_demo");
            } else {
                openPDF("chalo_sarjan_sr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_english) {
            AppConstant.SubjectStandardID = 271;

            if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
                if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
                    openPDF("english_sr_kg");
                else
                    openPDF("english_sr_kg_demo");
            } else {
                openPDF("english_sr_kg_demo");
            }
        } else if (view.getId() == R.id.btn_level_02_aas_pas_duniya_play) {
            AppConstant.SubjectStandardID = 269;
            AppConstant.CHAPTERID = 2440;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Sr. KG. -> MARI AAS PASS NI DUNIYA");
        } else if (view.getId() == R.id.btn_level_02_math_play) {
            AppConstant.SubjectStandardID = 270;
            AppConstant.CHAPTERID = 2441;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Sr. KG. -> MATH");
        } else if (view.getId() == R.id.btn_level_02_gujarati_play) {
            AppConstant.SubjectStandardID = 268;
            AppConstant.CHAPTERID = 2439;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Sr. KG. -> GUJARATI");
        } else if (view.getId() == R.id.btn_level_02_sarjan_kariye_play) {
            AppConstant.SubjectStandardID = 267;
            AppConstant.CHAPTERID = 2438;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Sr. KG. -> CHALO SARJAN KAYIYE");
        } else if (view.getId() == R.id.btn_level_02_english_play) {
            AppConstant.SubjectStandardID = 271;
            AppConstant.CHAPTERID = 2443;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Sr. KG. -> My 2nd step to english");
        }

        // intent stays null for the e-book branches, which start their own viewer or download
        // inside openPDF, and for any unmatched id.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows a message dialog that back cannot dismiss; its single Ok button closes it.
     */
    private void displayAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * name has no extension; ".pdf" is appended both for the file lookup and for the name passed
     * to downloadPDF.
     */
    private void openPDF(String name) {

        // The cast check applies only to the full book of a registered subject, so demo books
        // never disconnect casting.
        if (popkornApp.licences != null && popkornApp.licences.size() > 0 && popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
            // The ternary means "casting not allowed for this subject". A missing key counts as
            // not allowed, so only subjects mapped to true keep an active cast.
            if (popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID)) ? !popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID)) : true) {
                // MediaRouter is available from API 16, but getPresentationDisplay needs API 17,
                // hence the second version check inside.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
                    if (mMediaRouter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        route = mMediaRouter
                                .getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                        if (route.getPresentationDisplay() != null) {
                            IdealUtils.disconnectCasting(this);
                        }
                    }
                }
            }
        }

        Intent intent;
        // Three locations are tried in order: internal storage under FOLDER_PATH, external storage
        // under FOLDER_PATH, then external storage under FOLDER_PATH_DOWNLOAD. The first existing
        // file opens in FullScreenViewActivity, and only when none exists is a download started.
        File file = new File(StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + name + ".pdf");
        File fileExternal = new File(StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + name + ".pdf");
        File fileLolipop = new File(StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + name + ".pdf");
        if (file.exists()) {
            intent = new Intent(this, FullScreenViewActivity.class);
            // MEDIA_PATH is rebuilt with the same expression as the matching File, so the viewer
            // receives exactly the path that was checked.
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + name + ".pdf");
            startActivity(intent);
        } else if (fileExternal.exists()) {
            intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + name + ".pdf");
            startActivity(intent);
        } else if (fileLolipop.exists()) {
            intent = new Intent(this, FullScreenViewActivity.class);
            intent.putExtra(AppConstant.AppExtra.MEDIA_PATH, StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + name + ".pdf");
            startActivity(intent);
        } else {
            downloadPDF(name + ".pdf");
        }
    }

    /**
     * name already ends in ".pdf". The temp path always sits in internal storage with a "_tmp"
     * suffix, whatever final location is chosen, and that temp path is the key for duplicate
     * detection.
     */
    private void downloadPDF(String name) {
        String URL = AppUrl.getDownLoadUrl(this) + name;
        String filePathInternal = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + name;
        String filePathForLolipop = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + name;
        String filePath = StorageUtil.getExternalStoragePath(this) + AppConstant.FOLDER_PATH + File.separator + name;
        String mTempFilePath = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + name + "_tmp";
        // A download starts only if the temp file is not on disk and its path is not already
        // listed. For example, two quick taps on Math: the first adds
        // .../maths_sr_kg_demo.pdf_tmp, and the second gets the in-progress toast.
        if (!new File(mTempFilePath).exists() && !DownloadService.path.contains(mTempFilePath)) {
            if (NetUtils.isNetworkAvailable(this)) {
                // The path is listed before DownloadData starts, so a repeat tap is caught even
                // before the temp file exists on disk.
                DownloadService.path.add(mTempFilePath);
                // The destination depends on the settings. On Android 5 with the memory card
                // selected, the file goes to the external FOLDER_PATH_DOWNLOAD folder. With the
                // memory card selected on other versions, it goes to external FOLDER_PATH after a
                // write test. Otherwise it goes to internal storage.
                if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(this)) {
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData data = new DownloadData();
                    data.downloadData(mTempFilePath, filePathForLolipop, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                } else if (PrefrenceHelper.isMemoryCardSelected(this)) {
                    // When the memory card path is not writable, the user is sent to the storage
                    // dialog and nothing is downloaded, so the temp path added above is taken out
                    // of DownloadService.path again.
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
                    Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
                    DownloadData data = new DownloadData();
                    data.downloadData(mTempFilePath, filePathInternal, URL, getString(R.string.app_name), this);
                    Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
                }

            } else {
                // With no network nothing is added to the list, so a later tap can try again.
                NetUtils.showNetworkDialog(this);

            }
        } else {
            Toast.makeText(this, "Downloading is already in Progress", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true without touching the disk on Android 5 or when the memory card is not selected.
     * Otherwise it tests whether storagePath is writable by creating, writing and deleting a
     * temp.txt file.
     */
    private boolean isDownloadPathExist(String storagePath) {
        boolean isValid = true;
        if (SystemUtil.isAndroid5()) {
            //not required to check valid paths.
            isValid = true;
        } else if (!PrefrenceHelper.isMemoryCardSelected(this)) {
            isValid = true;
        } else {
            // A temp.txt left under the FOLDER_PATH subfolder is deleted both before and after the
            // write test.
            File file = new File(storagePath + AppConstant.FOLDER_PATH + File.separator + "temp.txt");
            file.delete();
            try {
                File gpxfile = new File(storagePath + File.separator, "temp.txt");
                Log.d("PATHS", storagePath + File.separator + "temp.txt");
                // An old test file is removed first; when none exists, the parent folders are
                // created so FileWriter can open the file.
                if (gpxfile.exists()) {
                    gpxfile.delete();
                } else {
                    gpxfile.getParentFile().mkdirs();
                }
                BufferedWriter bW = new BufferedWriter(new FileWriter(gpxfile));
                // The finally block closes the writer even when write or flush throws, and the
                // IOException still reaches the outer catch.
                try {
                    bW.write("test");
                    bW.newLine();
                    bW.flush();
                } finally {
                    bW.close();
                }
                gpxfile.delete();
                file.delete();
            } catch (IOException ignore) {
                Log.e("IGNORE", "**IGNORE**");
                ignore.printStackTrace();
                Log.e("IGNORE", "**IGNORE**");
                isValid = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }

    /**
     * Shown when the memory card write test fails. Setting opens SettingsActivity so the storage
     * choice can be changed, and Cancel only closes the dialog. Back and outside taps cannot
     * dismiss it.
     */
    public void showStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Ideal Experiential Learning.")
                .setCancelable(false).setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(SeniourActivity.this, SettingsActivity.class);
                        SeniourActivity.this.startActivity(in);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
