/*
 * Holds the app's shared constants and a few mutable static fields: file and folder names, storage
 * paths built once when the class loads, content base names for each title in full and demo form,
 * intent extra keys, and product and selection IDs. The path strings read external storage during
 * class initialisation, so they reflect the storage state at the class's first use.
 * SubjectStandardID and CHAPTERID work as shared state: a screen sets them before opening content,
 * and BalBhavanActivity.openPDF reads SubjectStandardID back.
 */
package com.selmeria.popkorn.playgroup;

import android.content.Context;
import android.os.Environment;

import com.selmeria.popkorn.playgroup.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AppConstant {

    public final static String FILE_CENTRE_NAME = "school_name";
    public final static String FILE_IMAGE1_NAME = "Image_1.png";

    public final static String FILE_IMAGE2_NAME = "Image_2.png";
    public final static String FILE_LOGO_NAME = "school_logo_1.png";

    public static final int PURPOSE_REGISTRATION = 100;
    public final static String FOLDER_PATH = "PlaygroupGujApp";
    public final static String FOLDER_PATH_DOWNLOAD = "PlaygroupGujApp_1";
    public final static String TEMP_DOWNLOAD_FOLDER = ".Temp";
    public final static String IDEAL = ".Ideal";

    /**
     * Evaluated once at class load; concatenating the File gives its path, and the trailing
     * separator lets folder names be appended directly.
     */
    public static final String INTERNAL = Environment.getExternalStorageDirectory() + File.separator;
    public static final String DOWNLOAD_TEMP_FOLDER = "temp" + File.separator;

    /**
     * Example: with external storage at /storage/emulated/0 this becomes
     * /storage/emulated/0/PlaygroupGujApp/temp/ .
     */
    public static final String TEMP_DOWNLOAD_PATH = INTERNAL + FOLDER_PATH + File.separator + DOWNLOAD_TEMP_FOLDER;

    /**
     * Not final, so these two paths can be reassigned at run time; both end with a separator.
     */
    public static String BRANDING_ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER_PATH + File.separator + ".Branding" + File.separator;
    public static String BRANDING_ROOT_FOLDER_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER_PATH + File.separator + ".Branding/Images" + File.separator;

    public static final String APK_PATH = "Ideal/temp_apk_download.apk";
    /**
     * Computed from StorageUtil when this class is first loaded; no separator is inserted here
     * before the folder name.
     */
    public final static String LOCAL_PATH = StorageUtil.getInternalStoragePath() + FOLDER_PATH;
    public static String PLAYER_PACKAGE_NAME = "air.com.ideal.zplayerinteractive";
    public static String PLAYER_APK_NAME = "z-player_interactive.apk";
    public final static String EXTENTION_MP4 = ".mp4";
    public static final String EXTENTION_PDF = ".pdf";

    /**
     * Base names of content files; BalBhavanActivity appends .pdf to form both the file name on
     * disk and the download name. Each title has a plain name and a _demo name, chosen by licence.
     */
    public static final String GUJARATI_JR_KG = "gujarati_jr_kg";
    public static final String MATHS_JR_KG = "maths_jr_kg";
    public static final String ENGLISH_JR_KG = "english_jr_kg";

    public static final String GUJARATI_JR_KG_DEMO = "gujarati_jr_kg_demo";
    public static final String MATHS_JR_KG_DEMO = "maths_jr_kg_demo";
    public static final String ENGLISH_JR_KG_DEMO = "english_jr_kg_demo";

    public static final String GUJARATI_SR_KG = "gujarati_sr_kg";
    public static final String MATHS_SR_KG = "maths_sr_kg";
    public static final String ENGLISH_SR_KG = "english_sr_kg";

    public static final String GUJARATI_SR_KG_DEMO = "gujarati_sr_kg_demo";
    public static final String MATHS_SR_KG_DEMO = "maths_sr_kg_demo";
    public static final String ENGLISH_SR_KG_DEMO = "english_sr_kg_demo";


    public static final String APNI_AAS_PASS_JR_KG_DEMO = "apni_asspass_jr_kg_demo";
    public static final String APNI_AAS_PASS_JR_KG = "apni_asspass_jr_kg";
    public static final String APNI_ASSPASS_SR_KG_DEMO = "apni_asspass_sr_kg_demo";
    public static final String APNI_ASSPASS_SR_KG = "apni_asspass_sr_kg";

    public static final String CHALO_SARJAN_KARIYE_JR_KG = "chalo_sarjan_jr_kg";
    public static final String CHALO_SARJAN_KARIYE_JR_KG_DEMO = "chalo_sarjan_jr_kg_demo";

    public static final String CHALO_SARJAN_SR_KG = "chalo_sarjan_sr_kg";
    public static final String CHALO_SARJAN_SR_KG_DEMO = "chalo_sarjan_sr_kg_demo";

    public static final String CHALO_SARJAN_BALBHAVAN = "chalo_sarjan_balbhavan";
    public static final String CHALO_SARJAN_BALBHAVAN_DEMO = "chalo_sarjan_balbhavan_demo";


    public static final String PA_PA_PAGALI_BALBHAVAN = "pa_pa_pagali_balbhavan";
    public static final String PA_PA_PAGALI_BALBHAVAN_DEMO = "pa_pa_pagali_balbhavan_demo";

    public static int BMSID;

    /**
     * Set together with SubjectStandardID by the BalBhavanActivity video buttons before
     * TopicActivity starts.
     */
    public static int CHAPTERID;
    /**
     * Read by BalBhavanActivity.openPDF for its licence and casting check; stays 0 until a screen
     * sets it.
     */
    public static int SubjectStandardID = 0;
    public static int STUDENT_ID = 45;
    public static int TEACHER_ID = 46;
    public static final int PRODUCT_ID = 38;
    /**
     * Both lists are built once at class load from the current values of STUDENT_ID and
     * TEACHER_ID; later changes to those fields do not change the lists.
     */
    public static final ArrayList<Integer> PRODUCT_ID_STUDENT = new ArrayList<>(Arrays.asList(STUDENT_ID));
    public static final ArrayList<Integer> PRODUCT_ID_TEACHER = new ArrayList<>(Arrays.asList(TEACHER_ID));

    public static final String DB_PATH_LICENCED = "";

    /**
     * Puts the APK under the app's private files directory; APK_NAME is a compile-time constant,
     * so its declaration below this method has no effect on the result.
     */
    public static final String getAPKPath(Context context) {
        return context.getFilesDir() + File.separator + APK_NAME;
    }

    public static final String APK_NAME = "PlayGroupApp.apk";

    /**
     * Keys for intent extras; LEVELSELECTION carries the title that BalBhavanActivity shows.
     */
    public static class Extra {
        public static final String SERVER_PATH = "SERVER_PATH";
        public static final String LOCAL_PATH = "LOCAL_PATH";
        public static final String LOCAL_ACTUAL_PATH = "local_main_path";
        public static final String LEVELSELECTION = "LEVELSELECTION";
        public static final String UPDATE_DATA_DOWNLOAD = "download_done_update_ui";

        public static final String NAME = "apk_name_path";

    }

    /**
     * An inner class rather than a static one; it still holds the constant MEDIA_PATH key, which
     * carries the PDF path to FullScreenViewActivity.
     */
    public class AppExtra {
        public static final String MEDIA_PATH = "media_path";
    }
}
