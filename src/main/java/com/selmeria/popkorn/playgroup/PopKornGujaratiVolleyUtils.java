/*
 * Application object that keeps a static instance, the default shared preferences, a lazily built
 * Volley request queue and the licence state that screens read. Screens cast getApplication() to
 * this class, call initLicences, then test licences and registeredStandard to unlock full content.
 * Requests added to the queue carry a tag, so cancelPendingRequests can drop them as a group.
 * getInstance and myPref stay null until onCreate has run.
 */
package com.selmeria.popkorn.playgroup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selmeria.popkorn.playgroup.util.Applog;
import com.selmeria.registration.BaseLicenseApplication;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.IdealLicense;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.StartupTask;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;

public class PopKornGujaratiVolleyUtils extends BaseLicenseApplication {

    public static final String TAG = PopKornGujaratiVolleyUtils.class.getSimpleName();
    public static SharedPreferences myPref;
    private static PopKornGujaratiVolleyUtils mInstance;
    /**
     * Standard ids parsed from the active licences' comma-separated subject ids; null until the
     * list overload of initLicences has run.
     */
    public ArrayList<Integer> registeredStandard;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        myPref = PreferenceManager.getDefaultSharedPreferences(mInstance);
        // Starts a Mint session for this process right after the preferences are set up.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        Applog.Log(TAG, "Starting application" + this.toString());
    }

    public static synchronized PopKornGujaratiVolleyUtils getInstance() {
        return mInstance;
    }

    /**
     * The queue is built on first use from the application context, so it lives as long as the
     * process.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }


    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // There is nothing to cancel when no request has ever been queued.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    @Deprecated
    public void initLicences(int studentProductID, int teacherProductID) throws ElearningExceptions {
        // This int overload always throws error code 1; only the list overload loads licences.
        throw new ElearningExceptions(PopKornGujaratiVolleyUtils.this, 1, "");
    }

    public void initLicences(ArrayList<Integer> studentProductID, ArrayList<Integer> teacherProductID) throws ElearningExceptions {

        String dbPath = "";
        long curTime = System.currentTimeMillis();
        // Defaults to 0, so a first run can never trip the clock check below.
        long prevTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("app_last_time_open", 0);

        clearLicenseData();
        IdealLicense.initialization(getApplicationContext(), dbPath);
        StartupTask startupTask = new StartupTask(getApplicationContext(), dbPath);

        // Student and teacher ids are paired by index, so the teacher list must be at least as
        // long as the student list.
        for (int i = 0; i < studentProductID.size(); i++) {
            List<LicenceInformation> temp = startupTask.getActiveLicenses(studentProductID.get(i), teacherProductID.get(i));
            // The first batch becomes the list itself, and later non-empty batches are appended to
            // it.
            if (licences == null) {
                licences = temp;
            } else if (temp != null && temp.size() > 0) {
                licences.addAll(temp);
            }
        }


        maxExpiryDate = startupTask.getExpireDate();
        subjectToAllowCasting = startupTask.getSubjectWiseCasting();

        if (licences != null && licences.size() > 0) {

            boolean isTeacherApplication = false;

            for (LicenceInformation information : licences) {
                if (teacherProductID.contains(information.getProduct_id())) {
                    isTeacherApplication = true;
                }
            }

            // A teacher licence with the clock at or before the last recorded open, e.g. prevTime
            // 1000 and curTime 900, deletes the licence database and throws code 6, so the new
            // time is not saved.
            if (curTime <= prevTime && isTeacherApplication)//Date Changed
            {
                getApplicationContext().deleteDatabase("ideal_licence.db");
                throw new ElearningExceptions(getApplicationContext(), 6, "Problem with device time.");
            }
        }

        // commit writes synchronously, so the timestamp is stored before the standards are
        // rebuilt.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("app_last_time_open", curTime).commit();


        if (registeredStandard != null) {
            registeredStandard.clear();
        } else {
            registeredStandard = new ArrayList<>();
        }

        // A fresh list is assigned, so registeredStandard holds only the standards from this
        // call's licences.
        registeredStandard = new ArrayList<>();

        if (licences != null) {
            for (LicenceInformation informations : licences) {
                String[] temp = informations.getSubject_id().split(",");
                for (String s : temp) {
                    // Only the length check trims: "263,264" adds both ids, while a piece such as
                    // " 265" fails isDigitsOnly and is skipped.
                    if (s.trim().length() > 0 && TextUtils.isDigitsOnly(s))
                        registeredStandard.add(Integer.parseInt(s));
                }
            }
        }

    }

}
