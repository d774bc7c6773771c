/*
 * Shows the topics of one subject in a grid, marks which topics already have their files on the
 * device, and queues downloads for the ones that don't. onCreate registers one receiver for
 * download updates and for connectivity and Wi-Fi changes, works out the licence state, sets up
 * the views, and then starts LoadData, which reads the topics in the background and builds the
 * adapter. Each broadcast rechecks the files of every topic on a worker thread and then redraws
 * the grid. onResume deletes the demo folder while a progress dialog is shown. The download button
 * runs DownloadData, which passes the missing topics to DownloadService_All_videos through that
 * service's static lists.
 */
package com.selmeria.popkorn.playgroup;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.popkorn.playgroup.adapter.ImageAdapter;
import com.selmeria.popkorn.playgroup.database.TopicHandler_LooknLearn;
import com.selmeria.popkorn.playgroup.download.DownloadService_All_videos;
import com.selmeria.popkorn.playgroup.model.DownloadModel;
import com.selmeria.popkorn.playgroup.model.GameDetails;
import com.selmeria.popkorn.playgroup.model.TopicsDetails;
import com.selmeria.popkorn.playgroup.storage.StorageUtil;
import com.selmeria.popkorn.playgroup.storage.SystemUtil;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.popkorn.playgroup.util.IdealUtils;
import com.selmeria.popkorn.playgroup.util.NetUtils;
import com.selmeria.popkorn.playgroup.util.PrefrenceHelper;
import com.selmeria.popkorn.playgroup.util.Util;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.LicenceInformation;
import com.jess.ui.TwoWayGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity{
	/**
	 * Folder under the external storage root that onResume deletes on every resume through
	 * DeleteDataTask.
	 */
	public static final String PK_DEMO = Environment.getExternalStorageDirectory()+"/pkdemo";

	private TopicHandler_LooknLearn tpHandler_LnL;
	private ArrayList<TopicsDetails> topicList_LnL;
	private TwoWayGridView grd_display;
	private ImageAdapter adpt_LnL;
	private Button btnAllDownloads;
	private TextView txtLevelSelection;
	private String subjectName;
	ProgressDialog dialog;
	private ArrayList<DownloadModel> downloadList;
	private PopKornGujaratiVolleyUtils popkornApp;
	/**
	 * Starts as true and is settled by the licence block in onCreate before init runs. init uses
	 * it to hide the download button, and LoadData passes it to ImageAdapter, so that block must
	 * come first.
	 */
	private boolean isLicence=true;
	private static final String TAG="TopicActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		Applog.d(TAG, "onCreate");

		// The same receiver object is registered both with LocalBroadcastManager and with the
		// system, so onDestroy has to unregister it from both.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter(AppConstant.Extra.UPDATE_DATA_DOWNLOAD));
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);
		
		/*licence*/
		if(popkornApp==null || popkornApp.subjectToAllowCasting==null){
			popkornApp = (PopKornGujaratiVolleyUtils) getApplication();//for alll licences(teacher/student)

			try {
				// A licence failure is only printed; the null or empty check below then treats the
				// app as unlicensed.
				popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
			} catch (ElearningExceptions elearningExceptions) {
				elearningExceptions.printStackTrace();
			}

			if(popkornApp.licences==null || popkornApp.licences.size()==0){
				isLicence=false;
			}else {
				// The test never uses licenceInformation, so with a non-empty list isLicence ends
				// up equal to whether registeredStandard contains AppConstant.SubjectStandardID.
				for (LicenceInformation licenceInformation : popkornApp.licences) {
					if(!popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)){
						isLicence=false;
						continue;
					}else
						isLicence=true;
				}

				//disconnect casting when it is not allowed for this subject
				if (isLicence && ((popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID)) ? !popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID)) : true))) {
					// Reached when licensed and the subject id is either missing from
					// subjectToAllowCasting or mapped to false; for example, with no entry for the
					// id, an active cast is dropped. It is disconnected only if the selected
					// live-video route has a presentation display, which needs API 17.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						MediaRouter mMediaRouter  = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
						if (mMediaRouter != null) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
								if (route.getPresentationDisplay() != null) {
									IdealUtils.disconnectCasting(this);
								}
							}
						}
					}
				}
			}
		}
		/*licence*/

		init();

		// Logos are loaded only when branding was downloaded or the school app is installed.
		if(PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this)){
			loadLogos();
		}

		// LoadData's constructor shows its progress dialog at once, on the UI thread, before the
		// task starts.
		new LoadData().execute();
		
	}

	@Override
	protected void onDestroy() {
		// Unregisters from both managers, matching the two registrations in onCreate.
		if(broadcastReceiver!= null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * All three actions are handled the same way; events that arrive before LoadData has built the
	 * adapter are ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(adpt_LnL!=null){
				refreshData(adpt_LnL,topicList_LnL,null);
			}
		}
	};

    /**
     * Calls checkFile on each topic's game path list off the UI thread and stores the result as
     * dataExists. The adapter is notified only on the UI thread, once the whole list has been
     * walked.
     */
    private void refreshData(final BaseAdapter adapter, final List<TopicsDetails> list, final List<GameDetails> gamesList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (TopicsDetails model : list) {
                    String fileList = model.getGamePathList();
                    model.setDataExists(tpHandler_LnL.checkFile(fileList));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }



	/**
	 * Must run after the licence block, because it reads isLicence. Appending "" makes a missing
	 * SUBJECTNAME extra show as the text "null".
	 */
	private void init() {
		tpHandler_LnL = new TopicHandler_LooknLearn(this);
		// Get GridView from layout file.
		txtLevelSelection = findViewById(R.id.txtLevelSelection);
		grd_display = findViewById(R.id.grd_display);
		btnAllDownloads = findViewById(R.id.downloadAllVideos);
		subjectName = getIntent().getStringExtra("SUBJECTNAME");
		txtLevelSelection.setText(subjectName+"");

		btnAllDownloads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download task is started only with a network; otherwise the network dialog
				// is shown.
				if(NetUtils.isNetworkAvailable(TopicActivity.this)){
					new DownloadData().execute();
				}else{
					NetUtils.showNetworkDialog(TopicActivity.this);
				}
			}
		});
		if(!isLicence){
			btnAllDownloads.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid so that download flags changed while the screen was away are shown.
		if(adpt_LnL!=null){
			adpt_LnL.notifyDataSetChanged();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
			new DeleteDataTask().execute(PK_DEMO);
		}
	}

	/**
	 * Cannot be cancelled; pressing Ok closes the activity. It is used when no topics were found.
	 */
	private void displayAlertDialog(String msg) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msg);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	public class LoadData extends AsyncTask<Void, String, Boolean>{
		ProgressDialog progressDialog = new ProgressDialog(TopicActivity.this);
		LoadData() {
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// BACKGROUND (10) plus MORE_FAVORABLE (-1) gives 9, a little higher in priority than a
			// plain background thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
			// Fills the shared field that the receiver, refreshData and DownloadData all read
			// later.
			topicList_LnL = tpHandler_LnL.getAllTopics();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
				// An empty topic list shows the alert, which then ends the activity.
				if (topicList_LnL.size() > 0) {
					adpt_LnL = new ImageAdapter(TopicActivity.this, topicList_LnL, isLicence);
					grd_display.setAdapter(adpt_LnL);
					if(adpt_LnL!=null){
						btnAllDownloads.setText("Download all Games");
					}
				}else {
					displayAlertDialog("No Data Available..!!");
				}
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * A new dialog is created only when the field is null, so resumes that overlap reuse the
	 * dialog already showing instead of stacking more.
	 */
	private void showDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog==null){
					try{
						dialog = new ProgressDialog(TopicActivity.this);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setMessage("Please wait...");
						dialog.show();	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});

	}
	private void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		// also after a cancel by the user, so that a later resume shows a new dialog
		dialog = null;
	}

	/**
	 * Shows the shared dialog, deletes the folder given as the first argument in the background,
	 * then dismisses the dialog.
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private class DeleteDataTask extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		};

		@Override
		protected Void doInBackground(String... val) {
			Util.deleteDataFolder(new File(val[0]));
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissDialog();
		};

	}

	public class DownloadData extends AsyncTask<Void, String, Boolean>{
		ProgressDialog progressDialog = new ProgressDialog(TopicActivity.this);
		DownloadData() {
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			
		}

		@Override
		protected void onPreExecute() {
			// Reset on the UI thread before each run, so only the topics found in this run are
			// handed to the service.
			downloadList = new ArrayList<DownloadModel>();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The service's static lists are created lazily here and persist across runs;
			// listFiles holds the temp paths already queued.
			if (DownloadService_All_videos.listFiles == null) {
				DownloadService_All_videos.listFiles = new ArrayList<String>();
			}
			if(DownloadService_All_videos.downloadList==null){
				DownloadService_All_videos.downloadList = new ArrayList<DownloadModel>();
			}
			if (topicList_LnL != null && topicList_LnL.size() > 0) {
				String path;
				String mServerUrl;
				String mLocalPathForLolipop = "";
				String mLocalActualPath = "";
				String mLocalActualPathInternal="";
				String mTempFilePath = "";
				for (int j = 0; j < topicList_LnL.size(); j++) {
					// Collapses double slashes and encodes only spaces in the URL; for example,
					// "a//b c" becomes "a/b c" locally and "a/b%20c" in the URL.
					path = topicList_LnL.get(j).getGamePathList().replace("//", "/");
					mServerUrl= AppUrl.getDownLoadUrl(TopicActivity.this)+ path.replace(" ", "%20");
					mLocalPathForLolipop= StorageUtil.getExternalStoragePath(TopicActivity.this)+AppConstant.FOLDER_PATH_DOWNLOAD+ File.separator+path.replace("\\", "/");
					mLocalActualPath = StorageUtil.getExternalStoragePath(TopicActivity.this)+AppConstant.FOLDER_PATH+ File.separator+path.replace("\\", "/");
					mLocalActualPathInternal=StorageUtil.getInternalStoragePath()+AppConstant.FOLDER_PATH+File.separator+path.replace("\\", "/");
					// The temp path with the "_tmp" suffix is the key used to avoid queuing the
					// same file twice.
					mTempFilePath = AppConstant.LOCAL_PATH+ File.separator+ AppConstant.TEMP_DOWNLOAD_FOLDER + File.separator+path.replace("\\","/")+ "_tmp";

			// Topics whose data already exists are skipped, as are those whose temp path is
			// already queued or whose temp file is on disk.
			if(!topicList_LnL.get(j).isDataExists()){
				if(!DownloadService_All_videos.listFiles.contains(mTempFilePath) && !new File(mTempFilePath).exists()){
					DownloadService_All_videos.listFiles.add(mTempFilePath);
					DownloadModel model = new DownloadModel();
					model.tempPath=mTempFilePath;
					model.name = "Data Downloading";
					model.url = mServerUrl;
					// On Android 5 with the memory card selected, the file goes under
					// FOLDER_PATH_DOWNLOAD. With the card selected on other versions it goes under
					// FOLDER_PATH on external storage, and otherwise under FOLDER_PATH in internal
					// storage.
					if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(TopicActivity.this)) {
						model.localPath=mLocalPathForLolipop;
                    }else  if(PrefrenceHelper.isMemoryCardSelected(TopicActivity.this)){
						model.localPath=mLocalActualPath;
                    }else{
                        model.localPath=mLocalActualPathInternal;
					}

					downloadList.add(model);
				}
			}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The service is started only when this run added new items, which are appended to its
			// static downloadList.
			if(downloadList!=null && downloadList.size()>0){
				DownloadService_All_videos.downloadList.addAll(downloadList);
				Intent in = new Intent(TopicActivity.this, DownloadService_All_videos.class);
				startService(in);
			}
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

}
