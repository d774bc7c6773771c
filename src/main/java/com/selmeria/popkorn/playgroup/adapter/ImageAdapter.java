/*
 * Backs a grid of topic tiles in which each tile shows an asset image and a name, and is locked
 * unless it is the first tile or isLicence is true. Tapping an unlocked tile goes to
 * playOrDownload. If the topic's data is present, PlayData decrypts and unzips it off the UI
 * thread and then launches the player package. If it is missing, a DownloadModel is queued on
 * DownloadService_All_videos' static lists and that service is started. Tapping a locked tile
 * leads to a registration prompt. A second path, downloadRequired followed by startDownloading,
 * fills the downloadList field and then hands each missing file to DownloadData.
 */
package com.selmeria.popkorn.playgroup.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aes4all.samples.AES4all;
import com.bumptech.glide.Glide;
import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.R;
import com.selmeria.popkorn.playgroup.database.DatabaseHelperAssess_UserUsage;
import com.selmeria.popkorn.playgroup.download.DownloadData;
import com.selmeria.popkorn.playgroup.download.DownloadService;
import com.selmeria.popkorn.playgroup.download.DownloadService_All_videos;
import com.selmeria.popkorn.playgroup.kyc.RegistrationActivity;
import com.selmeria.popkorn.playgroup.model.DownloadModel;
import com.selmeria.popkorn.playgroup.model.TopicsDetails;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.storage.SystemUtil;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.popkorn.playgroup.util.FileUtil;
import com.selmeria.popkorn.playgroup.util.NetUtils;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;
import com.selmeria.popkorn.playgroup.util.UnZip;
import com.selmeria.popkorn.playgroup.util.ZPlayerUtils;
import com.selmeria.popkorn.playgroup.util.DialogUtils;
import com.jess.ui.TwoWayAbsListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private static final String TAG = "ImageAdapter";

    /**
     * Must be an Activity, because it is used to build dialogs, start services and start
     * activities, and it supplies assets, the package manager and resources.
     */
    private Activity mContext;
    private ArrayList<TopicsDetails> grd_list;
    /**
     * Progress dialog shared by showDialog and dismissDialog; null means none is currently held.
     */
    private ProgressDialog dialog;
    /**
     * Status codes used only inside startDownloading to choose the toast text.
     */
    public static final int STATUS_DOES_EXIST = 1;
    public static final int STATUS_MIXED = 3;
    public static final int STATUS_DOWNLOADING = 2;
    private Typeface tfShruti;
    /**
     * When true, every tile is unlocked; when false, only position 0 is.
     */
    private boolean isLicence = false;
    /**
     * Batch of pending DownloadModels. playOrDownload replaces it on each call, downloadRequired
     * appends to it, and startDownloading clears and nulls it.
     */
    private List<DownloadModel> downloadList;

    public ImageAdapter(Activity c, ArrayList<TopicsDetails> grd_list,boolean isLicence) {
        this.mContext = c;
        this.grd_list = grd_list;
        this.isLicence=isLicence;
        // DownloadService.path is a static list shared with the service; it is created here so
        // that startDownloading can add to it without a null check.
        if (DownloadService.path == null)
            DownloadService.path = new ArrayList<>();
        // The typeface is loaded once per adapter and reused on every tile's name label.
        tfShruti = Typeface.createFromAsset(mContext.getAssets(), "SHRUTI.TTF");
    }

    @Override
    public int getCount() {

        return grd_list.size();
    }

    @Override
    public Object getItem(int pos) {
        return grd_list.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift whenever grd_list is reordered.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, so any convertView passed in is replaced rather
        // than reused.
        boolean fileExists = grd_list.get(position).isDataExists();


        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TwoWayAbsListView.LayoutParams lp = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            lp = new TwoWayAbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.adpt_width1), (int) mContext.getResources().getDimension(R.dimen.adpt_height1));
        else
            lp = new TwoWayAbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.adpt_width1), (int) mContext.getResources().getDimension(R.dimen.adpt_height1));
        convertView = inflater.inflate(R.layout.grd_child_img, parent, false);
        convertView.setLayoutParams(new TwoWayAbsListView.LayoutParams(lp));
        FrameLayout frameLayout = convertView.findViewById(R.id.frm_game_img);

        final ImageView grd_img = convertView.findViewById(R.id.game_img);
        TextView txtTopicName = convertView.findViewById(R.id.txt_topicname);
        txtTopicName.setTypeface(tfShruti);
        String iPath = grd_list.get(position).getTopicImagePath();
        String topicName  = grd_list.get(position).getTopicName();
        txtTopicName.setText(topicName);

        Glide.with(mContext).load(Uri.parse("file:///android_asset/"+iPath)).into(grd_img);

        // The click handler reads this tag back as its index, so the index always equals position.
        convertView.setTag(position);
        // Unlocked tiles use one of two transparent backgrounds depending on whether the data is
        // already on the device; locked tiles get the lock overlay.
        if (position == 0 || isLicence) {

            if (fileExists)
                frameLayout.setBackgroundResource(R.color.transparent);
            else
                frameLayout.setBackgroundResource(R.drawable.transparent);

        } else
            frameLayout.setBackgroundResource(R.drawable.trans_lock);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A locked tile offers activation only when the network is up, because
                // registration needs it; otherwise the network dialog is shown instead.
                if (!isLicence && position != 0) {
                    if (NetUtils.isNetworkAvailable(mContext))
                        showActiveLicenceDialog();
                    else
                        NetUtils.showNetworkDialog(mContext);
                } else {
                    int index = (Integer) v.getTag();
                    playOrDownload(grd_list.get(position), index);
                    Applog.e(TAG, "OnClickListener ::" + index + " position :: " + position);
                }
            }
        });

        return convertView;
    }


    /**
     * Plays when isDataExists is true and otherwise queues a download. The pos argument indexes
     * grd_list again inside PlayData, so it must match the position of gridviewImageModel.
     */
    public void playOrDownload(TopicsDetails gridviewImageModel, int pos) {

        boolean fileExists = gridviewImageModel.isDataExists();
        if (fileExists) {

            // On M and later, playback is gated by a preference flag. While the flag is unset and
            // the player package is installed, the activate dialog is shown instead. The flag is
            // set from that dialog's button, so later taps play directly. If the player is not
            // installed, playback starts anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PrefrenceHelper.getIsGivenPermission(mContext)) {
                    // PlayData's constructor shows its progress dialog, so it is created here on
                    // the UI thread before execute runs.
                    new PlayData().execute(pos);
                    DatabaseHelperAssess_UserUsage assess_UserUsage=new DatabaseHelperAssess_UserUsage(mContext);
                    // A usage row is recorded on each play start, including when the play later
                    // fails.
                    assess_UserUsage.addUserUsage(mContext,"LOOKLEARN",AppConstant.BMSID,AppConstant.SubjectStandardID);
                } else {
                    if (appInstalledOrNot(AppConstant.PLAYER_PACKAGE_NAME)) {
                        showActivatePackagesDialog();
                    } else {
                        new PlayData().execute(pos);
                        DatabaseHelperAssess_UserUsage assess_UserUsage=new DatabaseHelperAssess_UserUsage(mContext);
                        assess_UserUsage.addUserUsage(mContext,"LOOKLEARN",AppConstant.BMSID,AppConstant.SubjectStandardID);
                    }
                }
            } else {
                new PlayData().execute(pos);
                DatabaseHelperAssess_UserUsage assess_UserUsage=new DatabaseHelperAssess_UserUsage(mContext);
                assess_UserUsage.addUserUsage(mContext,"LOOKLEARN",AppConstant.BMSID,AppConstant.SubjectStandardID);
            }
        } else {
            if (NetUtils.isNetworkAvailable(mContext)) {
                boolean isDownloadStarted = false;
                // These static lists are read by DownloadService_All_videos; they are created
                // lazily here because this adapter may run before the service has ever started.
                if (DownloadService_All_videos.listFiles == null)
                    DownloadService_All_videos.listFiles = new ArrayList<>();

                if (DownloadService_All_videos.downloadList == null)
                    DownloadService_All_videos.downloadList = new ArrayList<>();

                // A new list is used per tap so that models from an earlier tap are never added to
                // the service twice.
                downloadList = new ArrayList<>();
                String list = gridviewImageModel.getGamePathList();
                showDialog();
                // The server URL collapses "//" and encodes spaces, while the local paths only
                // turn backslashes into slashes. For example, "a\b c.zip" becomes the local suffix
                // "a/b c.zip" and the URL suffix "a\b%20c.zip".
                String path = list.replace("//", "/");
                String mServerUrl = AppUrl.getDownLoadUrl(mContext) + path.replace(" ", "%20");
                String mLocalPathForLolipop = StorageUtil.getExternalStoragePath(mContext) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + list.replace("\\", "/");
                String mLocalActualPath = StorageUtil.getExternalStoragePath(mContext) + AppConstant.FOLDER_PATH + File.separator + list.replace("\\", "/");
                String mLocalActualPathInternal = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + list.replace("\\", "/");
                // The temp file sits in the temp download folder under the same relative path with
                // "_tmp" appended; it identifies an in-flight download.
                String mTempFilePath = AppConstant.LOCAL_PATH + File.separator + AppConstant.TEMP_DOWNLOAD_FOLDER + File.separator + list.replace("\\", "/") + "_tmp";

                File file = new File(mLocalActualPath);
                File fileLolipop = new File(mLocalPathForLolipop);
                File fileInternal = new File(mLocalActualPathInternal);
                File tempFilePath = new File(mTempFilePath);

                // A download is queued only if none of the three final locations holds the file
                // and the temp path is neither already listed nor on disk. This keeps repeated
                // taps from queuing the same file twice.
                if (!file.exists() && !fileLolipop.exists() && !fileInternal.exists()) {
                    if (!DownloadService_All_videos.listFiles.contains(mTempFilePath) && !tempFilePath.exists()) {
                        isDownloadStarted = true;
                        DownloadService_All_videos.listFiles.add(mTempFilePath);
                        DownloadModel model = new DownloadModel();
                        model.tempPath = mTempFilePath;
                        model.name = "Data Downloading";
                        model.url = mServerUrl;
                        // The final location depends on SystemUtil.isAndroid5 and the memory-card
                        // preference; without the card preference, the internal path is used.
                        if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(mContext))
                            model.localPath = mLocalPathForLolipop;
                        else if (PrefrenceHelper.isMemoryCardSelected(mContext))
                            model.localPath = mLocalActualPath;
                        else
                            model.localPath = mLocalActualPathInternal;

                        downloadList.add(model);
                    }
                }

                // showDialog and dismissDialog both run on this thread, so the progress dialog
                // covers only the path checks above.
                dismissDialog();
                // The service is started only when a model was actually queued; it picks the work
                // up from the static downloadList.
                if (isDownloadStarted) {
                    DownloadService_All_videos.downloadList.addAll(downloadList);
                    Intent in = new Intent(mContext, DownloadService_All_videos.class);
                    mContext.startService(in);
                }
            } else {
                NetUtils.showNetworkDialog(mContext);
            }

        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so this returns true
     * only when the given package name resolves on the device.
     */
    private boolean appInstalledOrNot(String uri) {

        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Shows a full-screen dialog. Its button sets the permission flag before opening the player's
     * app-details settings, so playOrDownload stops showing this dialog afterward whatever the
     * user does there. Tapping the llDialog area just dismisses it.
     */
    public void showActivatePackagesDialog() {

        final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_activate_layout);
        dialog.setCancelable(true);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        Button btnDialogActivate = dialog.findViewById(R.id.btnDialogActivate);
        FrameLayout llDialog = dialog.findViewById(R.id.llDialog);
        btnDialogActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PrefrenceHelper.setIsGivenPermission(mContext, true);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppConstant.PLAYER_PACKAGE_NAME, null);
                intent.setData(uri);
                mContext.startActivity(intent);
            }
        });
        llDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

    }


    /**
     * Shown by startDownloading when isDownloadPathExist fails. Its "Setting" handler is empty, so
     * that button only closes the dialog, as AlertDialog buttons do by default.
     */
    public void showStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Sample Edu Works.")
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Writes a test file to the selected card path; if it turns up in internal storage instead, the card is not usable.
    private boolean isDownloadPathExist() {

        boolean isValid = true;

        // No write test is done when SystemUtil.isAndroid5 is true or when the card is not
        // selected; both cases report valid.
        if (SystemUtil.isAndroid5())
            return isValid;
        else if (!PrefrenceHelper.isMemoryCardSelected(mContext))
            return isValid;


        String file_path = PrefrenceHelper.getStoreDataPath(mContext);

        // This is the internal-storage file with the same relative name. It is deleted first so
        // that, if it exists after the write below, the card path must have resolved to internal
        // storage.
        File file = new File(StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + "temp.txt");

        file.delete();

        BufferedWriter bW = null;
        try {
            File gpxfile = new File(file_path + AppConstant.FOLDER_PATH + File.separator, "temp.txt");
            Log.d("PATHS", file_path + AppConstant.FOLDER_PATH + File.separator + "temp.txt");
            if (gpxfile.exists()) {
                gpxfile.delete();
            } else {
                // The parent folders are created only when the test file is absent; an existing
                // file is deleted instead so that the write starts fresh.
                gpxfile.getParentFile().mkdirs();
            }

            bW = new BufferedWriter(new FileWriter(gpxfile));
            bW.write("test");
            bW.newLine();
            bW.flush();
            bW.close();
            // Example: if getStoreDataPath points at internal storage, writing gpxfile creates
            // this same file, so isValid becomes false.
            if (file.exists())
                isValid = false;

            // Both copies are removed so that the test leaves no file behind on success.
            gpxfile.delete();
            file.delete();

        } catch (IOException ignore) {
            Log.e("IGNORE", "**IGNORE**");
            ignore.printStackTrace();
            Log.e("IGNORE", "**IGNORE**");
            // Any IOException from creating or writing the test file marks the path unusable.
            isValid = false;
        }

        return isValid;
    }

    public void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only if every entry exists, stopping at the first missing one; an empty list
     * returns false because the loop never runs.
     */
    private boolean checkFile(ArrayList<String> fileList) {
        boolean fileExists = false;

        for (int i = 0; i < fileList.size(); i++) {
            fileExists = FileUtil.isDataFileExist(mContext, fileList.get(i));
            if (!fileExists)
                break;
        }

        return fileExists;
    }


    /**
     * Builds one DownloadModel from a relative path. For example, "x//y z" gives s = "x/y z", url
     * = IP_INTERNET + "x/y%20z", and a local path under getStoreDataPath + FOLDER_PATH. The name
     * field is not set here, because startDownloading passes its own label.
     */
    private void downloadRequired(String path, int pos, String name) {

        String s = path.replace("//", "/");
        String mServerUrl = AppUrl.IP_INTERNET + s.replace(" ", "%20");
        String storeDataPath = PrefrenceHelper.getStoreDataPath(mContext);
        String mLocalFilePath = storeDataPath + AppConstant.FOLDER_PATH + File.separator + s;

        // The temp path ends with a separator before "_tmp", so it names a child entry "_tmp"
        // under the relative path rather than a suffixed file.
        String mTempFilePath = AppConstant.TEMP_DOWNLOAD_PATH + s + File.separator + "_tmp";

        Applog.Log(TAG, "mLocalFilePath:: " + mLocalFilePath);
        Applog.Log(TAG, "mServerUrl:: " + mServerUrl);
        Applog.Log(TAG, "mTempFilePath:: " + mTempFilePath);

        DownloadModel model = new DownloadModel();
        // Only when SystemUtil.isAndroid5 is true and the card is selected does the file go to
        // FOLDER_PATH_DOWNLOAD; every other case uses mLocalFilePath.
        if (SystemUtil.isAndroid5()) {
            if (PrefrenceHelper.isMemoryCardSelected(mContext)) {
                model.localPath = storeDataPath + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + s;
            } else
                model.localPath = mLocalFilePath;
        } else
            model.localPath = mLocalFilePath;

        model.tempPath = mTempFilePath;
        model.url = mServerUrl;

        if (downloadList == null)
            downloadList = new ArrayList<>();
        downloadList.add(model);
    }


    /**
     * Requires downloadRequired to have run first, since downloadList is read without a null check.
     */
    private void startDownloading() {

        // The storage write test runs first; on failure nothing is downloaded and downloadList is
        // left as it was.
        if (!isDownloadPathExist()) {
            showStorageDialog();
        } else {

            // A value of -1 means no missing file has been seen yet. The first missing file sets
            // STATUS_DOES_EXIST, and later ones keep it. When every file is already present, the
            // value stays -1 and the final else branch picks the message.
            int fileDownloadStatus = -1;

            for (int i = 0; i < downloadList.size(); i++) {

                File file = new File(downloadList.get(i).localPath);
                if (!file.exists()) {
                    if (fileDownloadStatus == -1)
                        fileDownloadStatus = STATUS_DOES_EXIST;
                    else if (fileDownloadStatus == STATUS_DOWNLOADING)
                        fileDownloadStatus = STATUS_MIXED;

                    // The temp path is registered in the shared DownloadService.path before
                    // DownloadData starts, so other code can see the file as in progress.
                    DownloadService.path.add(downloadList.get(i).tempPath);

                    DownloadData data = new DownloadData();
                    data.downloadData(downloadList.get(i).tempPath,
                            downloadList.get(i).localPath, downloadList.get(i).url,
                            "Data Downloading", mContext);
                }
            }

            String message;
            if (fileDownloadStatus == STATUS_DOWNLOADING)
                message = "Already File(s) are downloading";
            else if (fileDownloadStatus == STATUS_DOES_EXIST)
                message = "File(s) are downloading";
            else
                message = "Missing File(s) are downloading";

            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            // The list is emptied and nulled, so each batch starts from a new list in
            // downloadRequired.
            downloadList.clear();
            downloadList = null;
        }
    }

    private void showDialog() {
        // A dialog is built only when none is held, so repeated calls show a single dialog.
        // Exceptions from creating or showing it are printed and not rethrown.
        if (dialog == null) {
            try {
                dialog = new ProgressDialog(mContext);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessage("Please wait...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissDialog() {
        // The field is reset to null only after a shown dialog is dismissed, which lets the next
        // showDialog build a new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showActiveLicenceDialog() {

        // Choosing Ok opens RegistrationActivity; Cancel just closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do you want to activate more content ?")
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gotoRegistration();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }




    private void gotoRegistration() {
        Intent firstTimeActivation = new Intent(mContext, RegistrationActivity.class);
        mContext.startActivity(firstTimeActivation);
    }

    /**
     * Prepares one topic's content and launches the player. It is created and executed from
     * playOrDownload with the grid position as its single parameter.
     */
    public class PlayData extends AsyncTask<Integer, String, Boolean> {

        /**
         * Holds the located content file; at most one entry is added, and doInBackground reads
         * only entry 0.
         */
        ArrayList<String> path = new ArrayList<String>();
        ProgressDialog progressDialog = new ProgressDialog(mContext);

        PlayData() {
            progressDialog.setMessage("Please wait content is being loaded...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected void onPreExecute() {
            // Makes sure the pkdemo folder under external storage exists, since doInBackground
            // writes game.zip there.
            File newDirectory = new File(Environment.getExternalStorageDirectory() + "/pkdemo");
            if (!newDirectory.exists()) {
                newDirectory.mkdirs();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Adding THREAD_PRIORITY_MORE_FAVORABLE (-1) to THREAD_PRIORITY_BACKGROUND (10) gives
            // 9, slightly above plain background priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            String filePathList = grd_list.get(params[0]).getGamePathList();

            // The three candidate locations are checked in order internal, external, then the
            // external download folder, and the first existing one wins.
            String internalPath = StorageUtil.getInternalStoragePath() + AppConstant.FOLDER_PATH + File.separator + filePathList;
            String externalPath = StorageUtil.getExternalStoragePath(mContext) + AppConstant.FOLDER_PATH + File.separator + filePathList;
            String externalLolipop = StorageUtil.getExternalStoragePath(mContext) + AppConstant.FOLDER_PATH_DOWNLOAD + File.separator + filePathList;

            if (new File(internalPath).exists()) {
                path.add(internalPath);
            } else if (new File(externalPath).exists()) {
                path.add(externalPath);
            } else if (new File(externalLolipop).exists()) {
                path.add(externalLolipop);
            }

            AES4all aes4all = new AES4all();
            try {
                // Decrypt the content into a zip, then extract it for the player
                String[] args = new String[4];
                // If no candidate exists, path is empty and get(0) throws
                // IndexOutOfBoundsException; the catch below then shows its message and returns
                // false.
                args[0] = path.get(0);
                args[1] = path.get(0);
                args[2] = Environment.getExternalStorageDirectory() + "/pkdemo/game.zip";
                aes4all.main(args);
                // UnZip extracts args[2] into the external storage root; its doInBackground is
                // called directly, so extraction runs synchronously on this worker thread.
                UnZip unZip = new UnZip(mContext, args[2], Environment.getExternalStorageDirectory().getAbsolutePath() ,false);
                unZip.doInBackground();

            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showAlertDialog(mContext, "" + e.getMessage());
                // Nothing was prepared, so onPostExecute does not launch the player.
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is dismissed on both outcomes before the result is checked.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!result) {
                return;
            }
            // The player is launched through its package launch intent; if starting it throws, the
            // catch calls ZPlayerUtils.installZPlayer instead.
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(AppConstant.PLAYER_PACKAGE_NAME);
            try {
                mContext.startActivity(launchIntent);
            } catch (Exception e) {
                ZPlayerUtils.installZPlayer(mContext);
                e.printStackTrace();
            }

        }
    }

}
