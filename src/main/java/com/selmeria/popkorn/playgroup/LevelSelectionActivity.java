/*
 * Serves as the app's home screen, where the user picks a level or zone; the chosen level is
 * passed as an intent extra, and zones also set static subject and chapter IDs before launching
 * the next activity. On creation it prepares the local SQLite database and sends unverified users
 * to registration. With a network connection it sends several server requests through Controller,
 * each tagged with a request code. Every reply comes back to onTaskCompleted, which dispatches on
 * that code to APK updates, branding downloads, version recording or e-learning content updates.
 * The pd dialog, eLearningResponse, fileList and schoolModle fields carry state between those
 * callbacks and the background tasks they start.
 */
package com.selmeria.popkorn.playgroup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.selmeria.popkorn.playgroup.database.DBLooknLearn;
import com.selmeria.popkorn.playgroup.database.TopicHandler_LooknLearn;
import com.selmeria.popkorn.playgroup.download.DownloadApkService;
import com.selmeria.popkorn.playgroup.kyc.RegistrationActivity;
import com.selmeria.popkorn.playgroup.model.SchoolModle;
import com.selmeria.popkorn.playgroup.storage.FileUtilold;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.storage.Utils;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.popkorn.playgroup.util.AsyncTaskCompleteListener;
import com.selmeria.popkorn.playgroup.util.BrandingUtils;
import com.selmeria.popkorn.playgroup.util.Controller;
import com.selmeria.popkorn.playgroup.util.DialogUtils;
import com.selmeria.popkorn.playgroup.util.MyReceiver;
import com.selmeria.popkorn.playgroup.util.NetUtils;
import com.selmeria.popkorn.playgroup.util.PrefHelper;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;
import com.selmeria.popkorn.playgroup.util.Util;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.HardwareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on the level and zone images, and receives every Controller reply through
 * onTaskCompleted; the integer request code is the only thing that tells the replies apart.
 */
public class LevelSelectionActivity extends BaseActivity implements View.OnClickListener, AsyncTaskCompleteListener {

    private static final String TAG = "LevelSelectionActivity";
    /**
     * The application object, cast from getApplication, which holds the licence list and the
     * registered standard IDs read by the branding, versioning and e-learning requests; it is
     * assigned in onCreate and re-fetched wherever it might still be null.
     */
    private PopKornGujaratiVolleyUtils popkornApp;
    /**
     * Plain text placed in the ACTION_SEND intent by shareThisApplication.
     */
    private static final String SHARE_MESSAGE = "PopKorn Series for 3 to 5 years of children\u2026Get Books, Audio-Visual Learning and much more for your kids. For details, Call now 079 00000000";
    private DBLooknLearn dbBaseHelper_LooknLearn;
    private TopicHandler_LooknLearn handler;
    /**
     * A single progress dialog shared by displayPD, dismissPD and ElearningUpdateTask; the task
     * replaces it with its own dialog in onPreExecute, so dismissPD closes whichever dialog was
     * created last.
     */
    private ProgressDialog pd;
    /**
     * Holds the raw 501 reply between showing the confirmation dialog and running
     * ElearningUpdateTask; it is set to null when the user declines and again after the task
     * reports its result.
     */
    private String eLearningResponse;
    /**
     * Entry names in the branding root folder, filled by listFiles; it stays null, or keeps its
     * earlier value, when that folder is missing or is not a directory.
     */
    private String[] fileList;
    /**
     * Set only on the verified path of onCreate, so it remains null when the activity sends the
     * user to registration; onDestroy checks for that.
     */
    private BroadcastReceiver broadcastReceiverForMemorycardMount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_selection);

        findViewById(R.id.iv_pk_level_balbhavan).setOnClickListener(this);
        findViewById(R.id.iv_pk_level_jr_kg).setOnClickListener(this);
        findViewById(R.id.iv_pk_level_sr_kg).setOnClickListener(this);
        findViewById(R.id.iv_pk_play_zone).setOnClickListener(this);
        findViewById(R.id.iv_pk_learn_zone).setOnClickListener(this);
        // The database helper must be created and its file prepared before initVersionOperations
        // reads ChapterMaster and MediaFileMaster; if createDataBase throws IOException, the
        // schema upgrade step is skipped for this launch.
        dbBaseHelper_LooknLearn = new DBLooknLearn(this);
        try {
            dbBaseHelper_LooknLearn.createDataBase();
            initVersionOperations();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Unverified users are sent to registration, and finish removes this screen so Back does
        // not return to it; none of the network requests, the storage check or the receiver
        // registration below run in that case.
        if (!PrefHelper.getBoolean("IsVerified", false)) {
            Intent intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);
            finish();
        } else {

            // Branding images are shown straight away if an earlier run saved them or if the
            // school app is installed; getBranding may load them again later once a download
            // finishes.
            if (PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this)) {
                loadLogos();
            }
            handler = new TopicHandler_LooknLearn(this);
            // Both sides of each comparison are the same literal, so the condition is true and the
            // play zone image and its divider are hidden.
            findViewById(R.id.iv_pk_play_zone).setVisibility(
                    "playgroup_gujarati_app".equals("playgroup_gujarati_app") ? View.GONE : View.VISIBLE);
            findViewById(R.id.txt_divider).setVisibility(
                    "playgroup_gujarati_app".equals("playgroup_gujarati_app") ? View.GONE : View.VISIBLE);
            popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
            try {
                // Loading licences here fills popkornApp.licences before getBranding and
                // checkVersioning read the first entry; a failure is only printed, which leaves
                // those requests to take their no-licence paths.
                popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
            } catch (ElearningExceptions elearningExceptions) {
                elearningExceptions.printStackTrace();
            }
            // Each call below only sends an asynchronous request, so the replies may reach
            // onTaskCompleted in any order; nothing is sent when the device is offline.
            if (NetUtils.isNetworkAvailable(this)) {
                checkApplicationUpdate();
                checkingVersion();
                linkDevice();
                getBranding();
                checkElearningUpdation();
            }

            // Runs on every verified launch, online or not, because it depends only on stored
            // preferences and the SD card state.
            checkStorage();
            showVersion();
            registerReceiver();

            findViewById(R.id.btnAppSharing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareThisApplication();
                }
            });

            findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LevelSelectionActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Every level image sets an extra naming the level, and the zones also set static subject
        // and chapter IDs; the intent itself carries only a display name for the zones.
        switch (view.getId()) {
        case R.id.iv_pk_level_balbhavan:
            intent = new Intent(this, BalBhavanActivity.class);
            intent.putExtra(AppConstant.Extra.LEVELSELECTION, "BALBHAVAN");
            // Stored in a static field before the activity starts, so the value stays in effect
            // after this screen is left.
            AppConstant.BMSID = 113;
            break;
        case R.id.iv_pk_level_jr_kg:
            intent = new Intent(this, JuniourActivity.class);
            intent.putExtra(AppConstant.Extra.LEVELSELECTION, "Jr. KG.");
            break;
        case R.id.iv_pk_level_sr_kg:
            intent = new Intent(this, SeniourActivity.class);
            intent.putExtra(AppConstant.Extra.LEVELSELECTION, "Sr. KG.");
            break;
        case R.id.iv_pk_play_zone:
            // Global IDs for the play zone, set before TopicActivity starts; they stay in effect
            // until another branch overwrites them.
            AppConstant.SubjectStandardID = 279;
            AppConstant.CHAPTERID = 2529;
            intent = new Intent(this, TopicActivity.class);
            intent.putExtra("SUBJECTNAME", "Playgroup -> Play Zone");
            break;
        case R.id.iv_pk_learn_zone:
            intent = new Intent(this, TopicActivity.class);
            // The literal is compared with itself, so this branch always runs and the learn zone
            // opens subject standard 291 and chapter 2811.
            if ("playgroup_gujarati_app".equals("playgroup_gujarati_app")) {
                AppConstant.SubjectStandardID = 291;
                AppConstant.CHAPTERID = 2811;
                intent.putExtra("SUBJECTNAME", "BALBHAVAN -> Learn Zone");
            } else {
                AppConstant.SubjectStandardID = 279;
                AppConstant.CHAPTERID = 2530;
                intent.putExtra("SUBJECTNAME", "Playgroup -> Learn Zone");
            }
            break;
        }
        // The intent stays null for any view ID not listed above, so taps on other views start
        // nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void checkApplicationUpdate() {
        // The map is used only for the log line below; the request body is built separately as
        // JSON.
        Map<String, String> map = new HashMap<>();
        PackageInfo packageInfo;
        PackageManager packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            map.put("CurrentVersion", packageInfo.versionName);
            Applog.Log("TAG", map.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CurrentVersion", packageInfo.versionName);
            jsonObject.put("ProductId", AppConstant.STUDENT_ID);

            // Request code 100 sends the reply to the APK update branch of onTaskCompleted.
            new Controller(this, AppUrl.getUrl(this, AppUrl.GET_LATEST_APK), jsonObject.toString(), 100);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(String doc, int requestCode, int errorCode) {
        // A null reply only closes any progress dialog; no branch below runs, whatever the request
        // code was.
        if (doc == null) {
            dismissPD();
        } else if (requestCode == 100) {
            Applog.Log(TAG, doc);
            // Returns the server path of a newer APK, or null or empty when none is offered, in
            // which case the whole update branch is skipped.
            String path = NetUtils.isUpdatedApkAvailable(this, "" + doc);
            String mLocalFilePath = AppConstant.getAPKPath(this);
            // A download in progress or finished uses the final APK path with "_tmp" appended;
            // updateFile later strips that suffix to produce the installable file.
            String mTempFilePath = AppConstant.getAPKPath(this) + "_tmp";

            File mFile = new File(mLocalFilePath);
            if (path != null && !TextUtils.isEmpty(path)) {
                File mTempFile = new File(mTempFilePath);

                // When a temp file exists, a stored download ID of -1 means no download is being
                // tracked, so the user is asked again; a finished download is renamed and
                // installed; otherwise a download is still in progress and only a toast appears.
                if (mTempFile.exists()) {
                    if (PrefrenceHelper.getDownloadId(this) == -1) {
                        askForUpdateAPK(mTempFile, path);
                    } else if (NetUtils.getDownloadStatus(PrefrenceHelper.getDownloadId(this), this)) {
                        File downloadedTempFile = updateFile(AppConstant.getAPKPath(this) + "_tmp", this);
                        if (downloadedTempFile != null) {
                            Toast.makeText(this, "Downloaded Already", Toast.LENGTH_LONG).show();
                            installAPK(downloadedTempFile, this);
                        }
                    } else {
                        Toast.makeText(this, "Updting Already", Toast.LENGTH_LONG).show();
                    }
                } else if (mFile.exists()) {
                    if (isNewApk(mFile)) {
                        installAPK(mFile, this);
                    } else {
                        mFile.delete();
                    }
                } else {
                    // With neither file present, this is the first time this update has been seen,
                    // so the user is asked whether to download it.
                    askForUpdateAPK(mTempFile, path);
                }
            }
        } else if (requestCode == 200) {
            Log.e(TAG, "GET BRANDING ::  " + doc);
            parseResponse(doc);
        } else if (requestCode == 111) {

            // A true UpdateAppVersionResult stores the current versionCode, so checkingVersion
            // sends nothing more until a later install raises that code.
            Log.e("TAG", " RESPONSE  :: " + doc);
            try {

                JSONObject jsonObject = new JSONObject(doc);
                if (jsonObject.getBoolean("UpdateAppVersionResult")) {
                    try {
                        PrefrenceHelper.setVersion(this,
                                getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 112) {
            Log.e(TAG, "UPDATING USER IFO ::  " + doc);
            // getBoolean throws when the key is missing or is not a boolean, and that exception is
            // caught and printed below.
            try {
                JSONObject jsonObject = new JSONObject("" + doc);
                boolean result = jsonObject.getBoolean("AddDeviceInfoResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 501) {
            Applog.d(TAG, "response ::" + doc);
            try {
                JSONObject versionJson = new JSONObject(doc);
                // The reply is kept and the dialog shown only when the result array has at least
                // one entry; an empty array or a missing key does nothing.
                if (versionJson.has("GeteLearningUpdateDetailResult")) {
                    JSONArray result = versionJson.getJSONArray("GeteLearningUpdateDetailResult");
                    if (result.length() > 0) {
                        eLearningResponse = doc;
                        showElearningDialog();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null and isShowing checks let this be called from any reply or task end, even when no
     * dialog was ever opened.
     */
    private void dismissPD() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Creates the dialog only once; the two false arguments make it determinate and not
     * cancellable by the user.
     */
    private void displayPD() {
        if (pd == null)
            pd = ProgressDialog.show(this, "Application Update", "Check Application Update..!!", false, false);
    }

    private void askForUpdateAPK(final File mTempFile, final String path) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Application update is available?");
        mBuilder.setMessage("Application update is available\nDo you want to download updates?");
        // YES deletes any leftover temp file first, so the download service starts from an empty
        // temp path.
        mBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTempFile.delete();
                Intent intent = new Intent(LevelSelectionActivity.this, DownloadApkService.class);
                // Spaces in the server path are encoded, so "a b.apk" becomes "a%20b.apk"; no
                // other characters are changed.
                intent.putExtra(AppConstant.Extra.SERVER_PATH, path.replace(" ", "%20"));
                startService(intent);
            }
        });
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Parses the archive with getPackageArchiveInfo and returns true only when its versionCode is
     * strictly higher than the installed one; an equal code counts as not new, and the caller then
     * deletes the file.
     */
    private boolean isNewApk(File path) {
        PackageManager packageManager = getPackageManager();
        PackageInfo newPackageInfo = packageManager.getPackageArchiveInfo(path.getAbsolutePath(), 0);
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return newPackageInfo.versionCode > packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the app's own package cannot be found.
        return false;
    }

    private void installAPK(File path, Context context) {
        // From Android N on, the file is shared through the FileProvider authority as a content
        // URI with read permission granted; older versions pass a file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri =
                    FileProvider.getUriForFile(context, "com.selmeria.popkorn.playgroup_guj.provider", path);

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On N and above the installer is opened through a chooser, and only the pre-N branch
            // catches a failure to start the activity.
            context.startActivity(Intent.createChooser(installIntent, "Install Application "));

        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(path);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets the install screen start even when context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Accepts only paths whose whole name matches ".*_tmp", and returns null for anything else;
     * the suffix is stripped by length, so "/x/app.apk_tmp" becomes "/x/app.apk".
     */
    private File updateFile(String localTempFile, Context context) {
        Applog.Log(TAG, "DOWNLOAD COMPLETE :: " + localTempFile);
        boolean isTempFile = localTempFile.matches(".*_tmp");
        File apkFile;
        if (!isTempFile) {
            apkFile = null;
        } else {
            // Resetting the stored download ID to -1 means the next update check will not treat
            // this download as still in progress.
            PrefrenceHelper.addDownloadId(this, -1);
            // update only if its temp file of apk
            String newFilePath = localTempFile.substring(0, localTempFile.length() - "_tmp".length());
            File file = new File(localTempFile);
            apkFile = new File(newFilePath);
            // The return value of renameTo is not checked, so the method returns the target File
            // whether or not the rename succeeded.
            file.renameTo(apkFile);

        }
        return apkFile;
    }

    @Override
    protected void onResume() {
        // Covers the case where onCreate returned before assigning popkornApp; licences are
        // reloaded on every resume, before the base class resume runs.
        if (popkornApp == null) {
            popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
        }

        try {
            popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
        } catch (ElearningExceptions elearningExceptions) {
            elearningExceptions.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only on the verified path of onCreate, so the null check
        // avoids unregistering one that was never registered.
        if (broadcastReceiverForMemorycardMount != null) {
            unregisterReceiver(broadcastReceiverForMemorycardMount);
        }
        super.onDestroy();
    }

    private void shareThisApplication() {
        // Sends plain text through ACTION_SEND; the chooser lets the user pick any app that
        // accepts text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, SHARE_MESSAGE);
        startActivity(Intent.createChooser(sendIntent, "Choose Appication"));
    }

    private void showVersion() {
        // Shows the versionName from the package manager; a failed lookup leaves the view's
        // existing text unchanged.
        TextView tvVersionName = findViewById(R.id.txtVersion);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersionName.setText("Version : " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkStorage() {
        // The if has no braces, so the whole try block is its body and below Lollipop nothing runs
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            try {
                // Acts only when the user bound an SD card and a non-empty tree URI is still
                // stored; an exception anywhere below is printed and leaves the preferences
                // unchanged.
                if (PrefrenceHelper.isBindSdcardStatus(this) &&
                        !TextUtils.isEmpty(PrefrenceHelper.getSharedPrefrenceUri(this).toString())) {

                    FileUtilold fu = new FileUtilold(this);

                    if (!fu.sdCardMountedWithApp()) {
                        // Retry with the stored URI; fall back to internal storage if the card is still not usable.
                        fu.createFile(PrefrenceHelper.getSharedPrefrenceUri(this));
                        if (!fu.sdCardMountedWithApp()) {
                            // Clearing the URI, switching the data path to internal storage and
                            // unbinding the card are done together, so later launches skip this
                            // check until a card is bound again.
                            PrefrenceHelper.setSharedPrefrenceUri(this, "");
                            PrefrenceHelper.setStoreDataPath(this, StorageUtil.getInternalStoragePath());
                            PrefrenceHelper.setBindSdcardStatus(this, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void registerReceiver() {
        // MyReceiver receives unmount, shared, removed and mount events for as long as the
        // activity lives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // media broadcasts carry the card's file:// path; a filter without the scheme never matches them
        intentFilter.addDataScheme("file");
        broadcastReceiverForMemorycardMount = new MyReceiver();
        registerReceiver(broadcastReceiverForMemorycardMount, intentFilter);

    }

    /**
     * Sends device identifiers and the app version under "dinfo", with the device's unique ID at
     * the top level; the reply returns with request code 112.
     */
    private void linkDevice() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONObject dinfo = new JSONObject();
            dinfo.put("IMEINO", "" + HardwareUtils.getImeiNo(this));
            dinfo.put("Device_SDCSerial", HardwareUtils.getSDCARDiD());
            dinfo.put("Device_Serial", Build.SERIAL);
            dinfo.put("Device_BTMAC", HardwareUtils.getBluetoothMacAddress());
            dinfo.put("Device_WIFIMAC", HardwareUtils.getWifimacAddress(this));
            dinfo.put("Device_BuildModel", Build.MODEL);
            dinfo.put("Device_Name", Build.MANUFACTURER);
            dinfo.put("Device_OS", Build.VERSION.SDK_INT + "");

            String version;
            // If the package lookup fails, AppVersion is sent as an empty string instead of
            // aborting the request.
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = "";
            }
            dinfo.put("AppVersion", version);
            mainObj.put("dinfo", dinfo);
            mainObj.put("DeviceId", Utils.getDeviceUniqueId(this));
            new Controller(this, AppUrl.IP_INTERNET + "service/scratchcardservice.svc/AddDeviceInfo",
                    mainObj.toString(), 112);
            Log.e(TAG, "UPDATING USER IFO :: " +
                    "\n URL :: UPDATING" + AppUrl.IP_INTERNET + "service/scratchcardservice.svc/AddDeviceInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBranding() {
        // Does nothing once branding has been saved, because brandingAsyncTask sets that flag
        // after its first successful run.
        if (!PrefrenceHelper.isBrandingDownloaded(this)) {
            try {
                if (popkornApp == null) {
                    popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
                }

                try {
                    popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
                } catch (ElearningExceptions elearningExceptions) {
                    elearningExceptions.printStackTrace();
                }
                // With a licence, the first licence's scratch card ID is sent with code 200, but
                // only when the school app is not installed; with no licences, images already in
                // the branding folder are shown instead.
                if (popkornApp.licences != null && popkornApp.licences.size() != 0) {
                    if (!Util.schoolAppInstalledOrNot(this)) {
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("LicenceNumber", popkornApp.licences.get(0).getScratch_card_id());
                        new Controller(this, AppUrl.IP_INTERNET + "service/scratchcardservice.svc/GetClientDetail",
                                mainObj.toString(), 200);
                    }
                } else {
                    listFiles(AppConstant.BRANDING_ROOT_FOLDER);
                    if (fileList != null && fileList.length > 0) {
                        loadLogos();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the top level of the folder; a missing path or a plain file leaves fileList as it
     * was.
     */
    private void listFiles(String BRANDING_ROOT_FOLDER) {
        File f = new File(BRANDING_ROOT_FOLDER);
        if (f.exists()) {
            if (f.isDirectory()) {
                fileList = f.list();
            }
        }
    }

    /**
     * Written by brandingAsyncTask's background thread and then read by nothing else in this
     * activity; parseResponse uses its own local model.
     */
    private SchoolModle schoolModle;
    /**
     * Kept as one field instance, and an AsyncTask can be executed only once, so parseResponse can
     * start it at most once per activity instance; a second execute throws IllegalStateException.
     */
    AsyncTask<SchoolModle, Void, Boolean> brandingAsyncTask = new AsyncTask<SchoolModle, Void, Boolean>() {
        @Override
        protected void onPreExecute() {
            Log.e(TAG, "BRANDING STARTED");
        }

        @Override
        protected Boolean doInBackground(SchoolModle... schoolModles) {
            final File file = new File(AppConstant.BRANDING_ROOT_FOLDER);
            // Only the parent of the root folder is created here; the image subfolder is created
            // below, and only when an image is about to be saved.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }

            File f = new File(AppConstant.BRANDING_ROOT_FOLDER_IMAGE);
            schoolModle = schoolModles[0];
            // Each item is skipped when its text is empty or reads "null" in any letter case, so a
            // partial reply saves only the items present.
            if (!TextUtils.isEmpty(schoolModle.logoPath) &&
                    !schoolModle.logoPath.equalsIgnoreCase("null")) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                Bitmap bitmap = BrandingUtils.getBitmapFromURL(schoolModle.logoPath);
                // The logo goes directly into the root folder, while the two feature images go
                // into the image subfolder; IconTask later reads the logo from this exact path.
                BrandingUtils.saveImage(LevelSelectionActivity.this, bitmap,
                        AppConstant.BRANDING_ROOT_FOLDER + AppConstant.FILE_LOGO_NAME);
            }

            if (!TextUtils.isEmpty(schoolModle.image1Path) &&
                    !schoolModle.image1Path.equalsIgnoreCase("null")) {
                if (!f.exists()) {
                    f.mkdirs();
                }

                Bitmap bitmap = BrandingUtils.getBitmapFromURL(schoolModle.image1Path);
                BrandingUtils.saveImage(LevelSelectionActivity.this, bitmap,
                        AppConstant.BRANDING_ROOT_FOLDER_IMAGE + AppConstant.FILE_IMAGE1_NAME);
            }

            if (!TextUtils.isEmpty(schoolModle.image2Path) &&
                    !schoolModle.image2Path.equalsIgnoreCase("null")) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                Bitmap bitmap = BrandingUtils.getBitmapFromURL(schoolModle.image2Path);
                BrandingUtils.saveImage(LevelSelectionActivity.this, bitmap,
                        AppConstant.BRANDING_ROOT_FOLDER_IMAGE + AppConstant.FILE_IMAGE2_NAME);
            }

            // The display name is written as a text file next to the logo, so loadLogos can read
            // it back without a network connection.
            if (!TextUtils.isEmpty(schoolModle.name) &&
                    !schoolModle.name.equalsIgnoreCase("null")) {
                BrandingUtils.writeToFile(schoolModle.name, LevelSelectionActivity.this,
                        AppConstant.BRANDING_ROOT_FOLDER + AppConstant.FILE_CENTRE_NAME);
            }
            // Always reports success; failures inside the download or save helpers do not reach
            // this result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                /*
                 * downloading icons for app
                 * */
                if (!PrefrenceHelper.isBrandingDownloaded(LevelSelectionActivity.this)) {
                    new IconTask().execute();
                }
                PrefrenceHelper.setBrandingDownloaded(LevelSelectionActivity.this);
                loadLogos();
            }
        }
    };

    /**
     * Scales the school logo that brandingAsyncTask saved into the app's icon and shows it in the
     * action bar.
     */
    private class IconTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // decodeFile returns null when the logo file is missing or cannot be decoded, and the
            // null result makes onPostExecute leave the action bar unchanged.
            Bitmap logo = BitmapFactory.decodeFile(AppConstant.BRANDING_ROOT_FOLDER + AppConstant.FILE_LOGO_NAME);
            if (logo == null) {
                return null;
            }
            // The icon is a 48 dp square converted to pixels; at density 2.0 that is 96 by 96 px,
            // and the logo's aspect ratio is not kept.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            Bitmap icon = Bitmap.createScaledBitmap(logo, size, size, true);
            BrandingUtils.saveImage(LevelSelectionActivity.this, icon, AppConstant.BRANDING_ROOT_FOLDER + "school_icon.png");
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            // Activities without a support action bar skip the icon, though the scaled file has
            // already been saved.
            if (icon != null && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setIcon(new BitmapDrawable(getResources(), icon));
            }
        }
    }

    /**
     * Parses the code 200 reply; getString throws when any of the four keys is missing, and the
     * whole branding step is then skipped.
     */
    private void parseResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonObjectResult = jsonObject.getJSONObject("GetClientDetailResult");
            SchoolModle schoolModle = new SchoolModle();
            schoolModle.name = jsonObjectResult.getString("DisplayName");
            schoolModle.logoPath = jsonObjectResult.getString("Logo");
            schoolModle.image1Path = jsonObjectResult.getString("FeatureGraphics");
            schoolModle.image2Path = jsonObjectResult.getString("FeatureGraphics1");
            // The background download starts only when all three image URLs are present and none
            // reads "null"; the display name is not required. Otherwise images already on disk are
            // shown.
            if (!TextUtils.isEmpty(schoolModle.logoPath) &&
                    !TextUtils.isEmpty(schoolModle.image1Path) &&
                    !TextUtils.isEmpty(schoolModle.image2Path) &&
                    !schoolModle.image2Path.equalsIgnoreCase("null") &&
                    !schoolModle.image1Path.equalsIgnoreCase("null") &&
                    !schoolModle.logoPath.equalsIgnoreCase("null")
                    ) {
                brandingAsyncTask.execute(schoolModle);
            } else {
                listFiles(AppConstant.BRANDING_ROOT_FOLDER);
                if (fileList != null && fileList.length > 0) {
                    loadLogos();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the version to the server only when the installed versionCode is higher than the one
     * stored by the code 111 reply, so it runs once per upgrade.
     */
    private void checkingVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            String version = pInfo.versionName;
            // The result is not used, but versionName must parse as a float; a name such as "2.5"
            // passes, while "1.2.3" throws and skips the whole check.
            float versionUpdated = Float.parseFloat(version);
            if (pInfo.versionCode > PrefrenceHelper.getVersion(this)) {
                if (NetUtils.isNetworkAvailable(this)) {
                    checkVersioning();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkVersioning() {
        // Requires at least one licence, because the request identifies the device by the first
        // licence's scratch card ID.
        if (popkornApp.licences != null && popkornApp.licences.size() != 0) {
            PackageInfo packageInfo;
            PackageManager pm = getPackageManager();
            try {
                packageInfo = pm.getPackageInfo(getPackageName(), 0);
                String version = packageInfo.versionName;
                JSONObject mainObject = new JSONObject();
                mainObject.put("LicenceNumber", popkornApp.licences.get(0).getScratch_card_id());
                mainObject.put("AppVersion", version);
                // Request code 111 sends the reply to the branch that stores the versionCode.
                new Controller(this, AppUrl.IP_INTERNET + "service/scratchcardservice.svc/updateappversion",
                        mainObject.toString(), 111);
                Log.e(TAG, "\n URL :: " + AppUrl.IP_INTERNET + "service/scratchcardservice.svc/updateappversion");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * check update of database of Elearning
     **/
    private void checkElearningUpdation() {
        // Builds one entry per registered standard from its highest applied VersionID, sending 0
        // for standards with no local version, and posts them with code 501.
        JSONArray json = new JSONArray();
        ArrayList<ELModel> versionDB = new ArrayList<ELModel>();
        Cursor cur = null;
        try {
            // Picks the highest applied VersionID for each registered standard; Joiner turns the
            // list [5, 7] into "5,7" inside the IN clause.
            String strSelect = "select max(VersionID) as VersionID , SSMId from ELVersionMaster where " +
                    "updated" + "=1 and SSMId in (" +
                    Joiner.on(",").join(popkornApp.registeredStandard) + ") group by SSMId ";
            cur = dbBaseHelper_LooknLearn.selectRecord(strSelect);
            if (cur != null && cur.moveToFirst()) {
                do {
                    ELModel elModel = new ELModel();
                    elModel.SSMId = cur.getInt(cur.getColumnIndex("SSMId"));

                    int tVersion = cur.getInt(cur.getColumnIndex("VersionID"));
                    int fullDbVersion = getElearningVersionFromFulldb(elModel.SSMId);
                    // Sends whichever version is higher, the applied update or the bundled
                    // database; with tVersion 3 and fullDbVersion 5 the server receives 5.
                    elModel.ClientVersion = tVersion > fullDbVersion ? tVersion : fullDbVersion;
                    versionDB.add(elModel);
                } while (cur.moveToNext());
            }
            // Keeps the order of registeredStandard; a matched standard uses its database row, and
            // an unmatched one is sent with ClientVersion 0, so the server sees every registered
            // standard exactly once.
            for (Integer SSMId : popkornApp.registeredStandard) {
                boolean matchFound = true;
                for (ELModel elModel : versionDB) {
                    if (elModel.SSMId == SSMId) {
                        matchFound = false;
                        // Gson serialises the two public fields, giving an entry such as
                        // {"SSMId":5,"ClientVersion":3}.
                        json.put(new JSONObject(new Gson().toJson(elModel)));
                        // Setting the loop variable to null affects only this iteration, and
                        // matchFound is already false, so the fallback below is skipped.
                        SSMId = null;
                        break;
                    }
                }
                if (matchFound && SSMId != null) {
                    ELModel elModel = new ELModel();
                    elModel.SSMId = SSMId;
                    elModel.ClientVersion = 0;
                    json.put(new JSONObject(new Gson().toJson(elModel)));
                }
            }

            JSONObject mainObject = new JSONObject();
            mainObject.put("obj", json);
            // The value "1" is sent as a string, not a number.
            mainObject.put("TestOrLive", "1");
            String url = AppUrl.IP_INTERNET + "webservices/user.svc/GeteLearningUpdateDetail";

            new Controller(this, url, mainObject.toString(), 501);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The CASE expression gives 0 when no active row exists, and only positive results are
     * returned; 0, an empty cursor or an exception all give 1, so a standard with active version 4
     * yields 4 and one with none yields 1.
     */
    private int getElearningVersionFromFulldb(int id) {
        String strQuery = "select case when max(Version) is null then 0 else max(Version) end from " +
                "eLearningUpdateVersionEntry where SSMId= " + id + " and IsActive=1";
        Cursor cur = null;
        try {
            cur = dbBaseHelper_LooknLearn.selectRecord(strQuery);
            if (cur != null && cur.moveToFirst()) {
                int version = cur.getInt(0);
                if (version > 0) {
                    return version;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * show dialog for update version
     **/
    private void showElearningDialog() {
        // YES passes the stored reply to a new task; NO clears it, so a later 501 reply is needed
        // before the dialog can appear again.
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.title_elearning_update);
        mBuilder.setMessage(R.string.description_elearning_update);
        mBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new ElearningUpdateTask(eLearningResponse).execute();
            }
        });
        mBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                eLearningResponse = null;
                dialogInterface.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Field names match the JSON keys the server expects, because Gson uses them unchanged.
     */
    class ELModel {
        public int SSMId;
        public int ClientVersion;
    }

    private class ElearningUpdateTask extends AsyncTask<Void, Void, Integer> {
        /**
         * A copy of eLearningResponse taken when the task was created, so clearing the field
         * afterwards does not affect this run.
         */
        private String response;

        public ElearningUpdateTask(String response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            // Assigns the shared pd field so that dismissPD in onPostExecute closes this dialog.
            pd = ProgressDialog.show(LevelSelectionActivity.this, "Response Success", "Checking Local data");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... strings) {
            // Collects every statement first and runs them all inside one transaction, returning 0
            // on success, 1 on any exception and 2 when there is nothing to run.
            List<String> allQueries = new ArrayList<>();
            SQLiteDatabase database = null;
            try {
                JSONObject jsonObjectMain = new JSONObject(response);
                JSONArray eLearningUpdateArray = jsonObjectMain.getJSONArray("GeteLearningUpdateDetailResult");
                JSONArray deleteMedia;
                JSONArray deleteTopic;
                JSONArray deleteSubTopic;
                JSONArray addUpdateTopic;
                JSONArray addUpdateSubTopic;
                JSONArray addMediaFile;
                List<String> fileToDeletePath = new ArrayList<>();
                // For each entry, statements are queued in a fixed order: deletes for media,
                // topics and subtopics, then topic upserts, subtopic inserts, media upserts and
                // finally the version row. The DeleteMedia, DeleteTopic, DeleteSubTopic,
                // AddOrUpdateTopic, AddOrUpdateMedia, VersionId and SSMId keys are required, and a
                // missing one fails the whole update with result 1.
                for (int i = 0; i < eLearningUpdateArray.length(); i++) {
                    JSONObject jsonObject = eLearningUpdateArray.getJSONObject(i);
                    deleteMedia = jsonObject.getJSONArray("DeleteMedia");
                    if (deleteMedia != null && deleteMedia.length() > 0) {

                        String filter = joinIds(deleteMedia);
                        // File paths are read immediately, while the media rows still exist; the
                        // delete statement itself is only queued and runs later in the
                        // transaction.
                        getFileDeleteList(fileToDeletePath, filter);
                        String deleteMediaString = "delete from MediaFileMaster where MFID in (" + filter + ")";
                        allQueries.add(deleteMediaString);

                    }
                    deleteTopic = jsonObject.getJSONArray("DeleteTopic");
                    if (deleteTopic != null && deleteTopic.length() > 0) {
                        String deleteTopicString =
                                "delete from TopicMaster where TopicID in (" + joinIds(deleteTopic) + ")";
                        allQueries.add(deleteTopicString);
                    }
                    deleteSubTopic = jsonObject.getJSONArray("DeleteSubTopic");
                    if (deleteSubTopic != null && deleteSubTopic.length() > 0) {
                        String deleteTopicString =
                                "delete from SubTopicMaster where STMSubTopicID in (" + joinIds(deleteSubTopic) + ")";
                        allQueries.add(deleteTopicString);
                    }
                    ArrayList<String> editorialAddOrUpdate = new ArrayList<>();

                    addUpdateTopic = jsonObject.getJSONArray("AddOrUpdateTopic");
                    for (int j = 0; j < addUpdateTopic.length(); j++) {
                        JSONObject temp = addUpdateTopic.getJSONObject(j);
                        // Single quotes in text values are doubled to stay valid SQL literals, so
                        // O'Neil becomes O''Neil; booleans are stored as 1 or 0.
                        editorialAddOrUpdate.add(
                                "Insert or replace into TopicMaster (ChapterID,IsActive,TopicID,TopicName,TopicNumber)" +
                                        " values (" + temp.getInt("ChapterID") + "," +
                                        (temp.getBoolean("IsActive") ? 1 : 0) + "," +
                                        temp.getInt("TopicID") + ",'" +
                                        temp.getString("TopicName").replace("'", "''") + "'," +
                                        temp.getInt("TopicNumber") + ");");
                    }
                    allQueries.addAll(editorialAddOrUpdate);
                    ArrayList<String> extraTopicAddOrUpdate = new ArrayList<>();
                    // This key is optional, and new subtopics are always written as active with a
                    // plain insert rather than a replace.
                    if (jsonObject.has("AddOrUpdateSubTopicMaster")) {
                        addUpdateSubTopic = jsonObject.getJSONArray("AddOrUpdateSubTopicMaster");
                        if (addUpdateSubTopic != null && addUpdateSubTopic.length() > 0) {
                            for (int j = 0; j < addUpdateSubTopic.length(); j++) {
                                JSONObject temp = addUpdateSubTopic.getJSONObject(j);
                                extraTopicAddOrUpdate.add("Insert into SubTopicMaster ([STMSubTopicID]," +
                                        "[STMSubTopicName],[STMSubTopicNo],[STMTopicID] ,[IsActive]) " +
                                        " values (" + temp.getInt("STMSubTopicID") + ",'" +
                                        temp.getString("STMSubTopicName").replace("'", "''") + "'," +
                                        temp.getInt("STMSubTopicNo") + "," +
                                        temp.getInt("STMTopicID") + " ,1);");
                            }
                            allQueries.addAll(extraTopicAddOrUpdate);
                        }
                    }
                    ArrayList<String> mediaFileAddOrUpdate = new ArrayList<>();
                    addMediaFile = jsonObject.getJSONArray("AddOrUpdateMedia");
                    for (int j = 0; j < addMediaFile.length(); j++) {
                        JSONObject temp = addMediaFile.getJSONObject(j);

                        // Media rows are written with isUpdated set to 1, the column that
                        // initVersionOperations adds to older databases.
                        mediaFileAddOrUpdate.add("Insert or replace into MediaFileMaster (FCID, FileCategory," +
                                "FileLength,FileType,MFChapterID,MFExtension ,MFID,MFIsActive,MFOriginalName," +
                                "MFPath,MFSequence,MFSubTopicID,MFSystemName,MFTopicID,StandardSubjectMapID," +
                                "isUpdated" + ") values (" +
                                temp.getInt("FCID") + ","
                                + temp.getInt("FileCategory") + "," +
                                temp.getInt("FileLength") + "," +
                                temp.getInt("FileType") + "," +
                                temp.getInt("MFChapterID") + ",'" +
                                temp.getString("MFExtension").replace("'", "''") + "'," +
                                temp.getInt("MFID") + "," +
                                (temp.getBoolean("MFIsActive") ? 1 : 0) + ",'" +
                                temp.getString("MFOriginalName").replace("'", "''") + "','" +
                                temp.getString("MFPath").replace("'", "''") + "'," +
                                temp.getInt("MFSequence") + "," +
                                temp.getInt("MFSubTopicID") + ",'" +
                                temp.getString("MFSystemName").replace("'", "''") + "' ," +
                                temp.getInt("MFTopicID") + " ," +
                                temp.getInt("StandardSubjectMapID") + ",1)"
                        );
                    }
                    allQueries.addAll(mediaFileAddOrUpdate);
                    // Recording the version with updated=1 makes checkElearningUpdation report
                    // this version on the next launch.
                    String insertVersion = "Insert into ELVersionMaster( VersionID," +
                            "SSMId," + "updated" +
                            ") values (" + jsonObject.getInt("VersionId") + ","
                            + jsonObject.getInt("SSMId") + ",1);";
                    allQueries.add(insertVersion);
                }
                // Each entry queues at least its version row, so the count is zero only when the
                // result array is empty.
                if (allQueries.size() == 0) {
                    return 2;
                }
                String createTable = "create table if not exists [" + "ELVersionMaster" + "] " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT,[VersionID] INTEGER, [SSMId] INTEGER, " +
                        "[updated] INTEGER DEFAULT 0)";
                // The table definition is placed first, so ELVersionMaster exists before any of
                // the version inserts run.
                allQueries.add(0, createTable);
                database = dbBaseHelper_LooknLearn.openDataBaseForWrite();
                database.beginTransaction();
                for (String strQuery : allQueries) {
                    database.execSQL(strQuery);
                }
                // Media removed from the database is also deleted from the internal data folder
                // and from the external data and download folders, using each stored MFPath.
                String toFilePath1 = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator;
                String toFilePath2 = StorageUtil.getExternalStoragePath(LevelSelectionActivity.this) + AppConstant.FOLDER_PATH + File.separator;
                String toFilePath3 = StorageUtil.getExternalStoragePath(LevelSelectionActivity.this) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator;
                FileUtilold fileUtil = new FileUtilold(LevelSelectionActivity.this);
                for (String deleteFilePath : fileToDeletePath) {
                    fileUtil.deleteFile(new File(toFilePath1 + deleteFilePath));

                    fileUtil.deleteFile(new File(toFilePath2 + deleteFilePath));
                    fileUtil.deleteFile(new File(toFilePath3 + deleteFilePath));
                }
                // Reached only when every statement and file deletion has finished without an
                // exception; on failure the catch returns 1 without marking the transaction
                // successful.
                database.setTransactionSuccessful();
                database.endTransaction();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }

        /**
         * Runs a read query on the background thread and appends one MFPath per matching row; an
         * empty result adds nothing.
         */
        private void getFileDeleteList(List<String> fileToDeletePath, String filter) {
            String strSelect = "select MFPath from MediaFileMaster where MFID in (" + filter + ")";
            Cursor cur = dbBaseHelper_LooknLearn.selectRecord(strSelect);
            if (cur != null && cur.moveToFirst()) {
                do {
                    String MFPath = cur.getString(0);
                    fileToDeletePath.add(MFPath);
                } while (cur.moveToNext());
            }

        }

        /**
         * Builds a comma-separated ID list, so [12, 15] becomes "12,15"; a value that is not
         * numeric throws JSONException, which fails the update with result 1.
         */
        private String joinIds(JSONArray ids) throws JSONException {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < ids.length(); k++) {
                if (k > 0) {
                    sb.append(',');
                }
                sb.append(ids.getLong(k));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            String message = null;
            // Maps the task's result code to the text shown to the user; the progress dialog is
            // closed before the alert appears.
            switch (integer) {
                case 0:
                    message = "Elearning Entries updated";
                    break;
                case 1:
                    message = "Error.! Elearning Not Updated";
                    break;
                case 2:
                    message = "Already up-to-date";
                    break;
            }
            dismissPD();
            DialogUtils.showAlertDialog(LevelSelectionActivity.this, message);
            eLearningResponse = null;
        }
    }

    /**
     * Rebuilds the test result schema: it drops both result tables and RSView, deletes
     * QuestionMaster rows of type 2, recreates the tables and views, then closes the helper.
     */
    private void initDBOperations() {

        dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists ResultDetails");
        dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists ResultMaster");
        dbBaseHelper_LooknLearn.getDB().execSQL("drop View if exists RSView");
        dbBaseHelper_LooknLearn.getDB().execSQL("delete from QuestionMaster where QuestionType=2");
        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE TABLE  [ResultMaster] ( [TestID] INTEGER  NOT " +
                "NULL PRIMARY KEY AUTOINCREMENT, [SubjectID] integer  NOT NULL, [TestDate] datetime  NULL" +
                ", [TotalQuestions] integer  NOT NULL, [RightAnswers] integer  NOT NULL, [WrongAnswers] " +
                "integer  NOT NULL, [SkippedQuestions] integer  NOT NULL, [TotalTime] NUMERIC  NULL, " +
                "[TimeTaken] NUMERIC  NULL, [CreatedDate] datetime  NULL, [IsActive] boolean  NULL);");

        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE TABLE if not exists [ResultDetails] " +
                "([TestDetailID] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "[TestID] integer  NOT NULL,[QuestionID] integer  NULL,[OptionNo] integer  NULL," +
                "[IsRightAnswer] boolean  NULL,[CreatedDate] datetime  NULL,[IsActive] " +
                "BOOLEAN  NULL,[option1] INTEGER  NULL,[option2] INTEGER  NULL,[option3] INTEGER  " +
                "NULL,[option4] INTEGER  NULL);");

        // Groups results by test, chapter and marks per question; a chapter with 4 two-mark
        // questions and 3 right answers gives TotalMarks 8 and ObtainedMarks 6.
        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE VIEW RSView AS " +
                " select RD.testid, CM.chapterid as CMChapterID ,CM.ChapterName as CMChapterName " +
                ",QM.QuestionMarks, count(QM.QuestionMarks) TotalQuestions, " +
                "count(QM.QuestionMarks)*QM.QuestionMarks as TotalMarks, " +
                "SUM(case when IsRightAnswer = 1 then 1 else 0 end)* QuestionMarks as ObtainedMarks  " +
                " from ResultDetails  RD inner join questionmaster QM on(Rd.QuestionId=QM.QuestionID) " +
                "inner join topicmaster TM on (Qm.topicid = TM.TopicID)   " +
                "inner join chaptermaster CM on (TM.chapterID=cm.chapterid) " +
                " group by RD.testid, CMChapterID ,CMChapterName,QM.QuestionMarks;");

        // Unlike RSView, this view is not dropped above, so an existing definition is kept.
        dbBaseHelper_LooknLearn.getDB().execSQL("CREATE VIEW if not exists resultview AS select RD.testid" +
                " as testid, RD.questionid as questionid,QM.QuestionMarks as QMMarks, RD.OptionNo as OptionNo, RD" +
                ".IsRightAnswer as IsRightAnswer from  resultdetails RD  inner join questionmaster QM on (RD" +
                ".QuestionID=QM.QuestionID);");

        dbBaseHelper_LooknLearn.close();
    }

    /**
     * Detects older databases by reading a column: getColumnIndex returns -1 for a missing column
     * and getInt then throws, which triggers the matching upgrade. Each check needs at least one
     * row in its table, because moveToFirst must succeed first.
     */
    private void initVersionOperations() {
        Cursor cur = dbBaseHelper_LooknLearn.selectRecord("select * from ChapterMaster");
        if (cur != null && cur.moveToFirst()) {
            try {
                cur.getInt(cur.getColumnIndex("ChapterVersion"));
            } catch (Exception e) {
                // Adds ChapterVersion with default 1 and recreates both version tables empty, so
                // any rows they held earlier are discarded.
                dbBaseHelper_LooknLearn.openDataBaseForWrite();
                dbBaseHelper_LooknLearn.getDB().execSQL(
                        "ALTER TABLE ChapterMaster ADD ChapterVersion INTEGER DEFAULT 1");

                dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists VersionMaster");
                dbBaseHelper_LooknLearn.getDB().execSQL(" CREATE TABLE IF NOT EXISTS [VersionMaster] (" +
                        " [id] INTEGER PRIMARY KEY AUTOINCREMENT, [SSMappingID] INTEGER," +
                        "[DataVersion] INTEGER);");
                dbBaseHelper_LooknLearn.getDB().execSQL("drop table if exists DataVersionDetail");
                dbBaseHelper_LooknLearn.getDB().execSQL("CREATE TABLE [DataVersionDetail] " +
                        "([id] INTEGER PRIMARY KEY AUTOINCREMENT,[VersionID] INTEGER, [chapterId] INTEGER," +
                        "[url] TEXT,  [updated] INTEGER DEFAULT 0)");
            }
        }
        if (cur != null) {
            cur.close();
        }
        cur = dbBaseHelper_LooknLearn.selectRecord("select * from MediaFileMaster");
        if (cur != null && cur.moveToFirst()) {
            try {
                cur.getInt(cur.getColumnIndex("isUpdated"));
            } catch (Exception e) {

                // Existing media rows get isUpdated set to 0, while rows written by
                // ElearningUpdateTask set it to 1.
                dbBaseHelper_LooknLearn.getDB().execSQL(
                        "ALTER TABLE MediaFileMaster ADD " + "isUpdated"
                                + " INTEGER DEFAULT 0");
            }
        }
        if (cur != null) {
            cur.close();
        }

        try {
            cur = dbBaseHelper_LooknLearn.selectRecord("select * from " + "ELVersionMaster");
            // A new ELVersionMaster is created only when the select returns no cursor; an existing
            // table is left untouched and its cursor is closed.
            if (cur == null) {
                String createTable = "create table if not exists [" + "ELVersionMaster" + "] " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT,[VersionID] INTEGER, [SSMId] INTEGER, " +
                        "[updated] INTEGER DEFAULT 0)";
                dbBaseHelper_LooknLearn.getDB().execSQL(createTable);
            } else {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
