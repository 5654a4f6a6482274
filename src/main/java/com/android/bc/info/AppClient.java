/*
 * Derives the app's fixed name, its storage paths and its derived identifiers: a broadcast action,
 * a database file name and a share file name. All except the name come from
 * ProductRelatedInfo.SUB_FILE_NAME. Each method is static and reads that constant on every call,
 * so nothing is cached. The push server address comes from the PushManager adapter on each call.
 * Because getAppName returns a fixed literal that matches neither APP_NAME_REOLINK nor
 * APP_NAME_ALWAYS_SAFE, both client checks return false in this build.
 */
package com.android.bc.info;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

public class AppClient {

    public static final String TAG = "AppClient";

    /**
     * Candidate app names compared against getAppName; in the shown code only APP_NAME_REOLINK and
     * APP_NAME_ALWAYS_SAFE are read.
     */
    public static final String APP_NAME_GAVIEW = "GAView";
    public static final String APP_NAME_IVIEW = "iView NVR";
    public static final String APP_NAME_REOLINK = "Reolink";
    public static final String APP_NAME_AMCREST = "Amcrest Link";
    public static final String APP_NAME_STREAMVIEW = "StreamView";
    public static final String APP_NAME_QCAM = "QCam Link";
    public static final String APP_NAME_APP_CAM_SOLO = "AppCam Solo";
    public static final String APP_NAME_SWANN = "SwannView Link";
    public static final String APP_NAME_UNIDEN_SOLO = "Uniden Solo";
    public static final String APP_NAME_XENTA = "Xenta";
    public static final String APP_NAME_ALWAYS_SAFE = "AlwaysSafe";
    public static final String APP_NAME_OHTER = "APP NAME OHTER";


    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private AppClient() {
    }


    /**
     * Fixed literal, equal to ProductRelatedInfo.APP_NAME, and it is what the client checks below
     * compare.
     */
    public static String getAppName() {

        return "FarmCamTwo";
    }

    public static String getHTTPPushServerIp() {
        return PushManager.getPushAdapter().getPushUrl();
    }

    /**
     * Boxed Boolean; callers that unbox it get false, so PTZ speed control is reported as off.
     */
    public static Boolean getIsPTZControlSpeed() {
        return false;
    }


    /**
     * Wraps the sub-folder name in slashes so it can be appended to a root path: "FarmCam 2.0"
     * gives "/FarmCam 2.0/". An empty name gives "", which leaves the root unchanged.
     */
    private static String getAppPath() {
        String appSubFileName = ProductRelatedInfo.SUB_FILE_NAME;
        return TextUtils.isEmpty(appSubFileName) ? ""
                : "/" + appSubFileName + "/";
    }

    /**
     * String concatenation uses the File's path, giving "<external storage root>/FarmCam 2.0/".
     */
    public static String getAppSDcardRootPath() {
        // add the extra folder
        return Environment.getExternalStorageDirectory() + getAppPath();
    }

    /**
     * Same suffix as the storage path, but on a localized storage-folder label for display rather
     * than on a real directory.
     */
    public static String getShowingPath() {
        // add the extra folder
        return Utility.getResString(R.string.common_storage_fold) + getAppPath();
    }

    /**
     * Builds the same slash-wrapped suffix inline on the app-specific external files directory. An
     * empty sub-folder name is logged, and the bare directory is still returned.
     */
    public static String getAndroidDataAppPath() {
        String appSubFileName = ProductRelatedInfo.SUB_FILE_NAME;
        String appSDcardRootPath = appSubFileName.length() == 0 ? "" : ("/" + appSubFileName + "/");
        if (appSubFileName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        }

        return GlobalApplication.getInstance().getExternalFilesDir(null) + appSDcardRootPath;
    }


    /**
     * For "FarmCam 2.0" this yields "com.mcu.FarmCam 2.0.alarm.action". A null or empty name is
     * logged and returns "".
     */
    public static String getBroadcastName() {
        String appSubFileName = ProductRelatedInfo.SUB_FILE_NAME;
        String broadcastName = "";
        if (appSubFileName == null || appSubFileName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        } else {
            broadcastName = "com.mcu." + appSubFileName + ".alarm.action";
        }

        return broadcastName;
    }

    /**
     * For "FarmCam 2.0" this yields "FarmCam 2.0.db"; a missing name returns "".
     */
    public static String getDBName() {
        String appSubFileName = ProductRelatedInfo.SUB_FILE_NAME;
        String dbName = "";
        if (appSubFileName == null || appSubFileName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        } else {
            dbName = appSubFileName + ".db";
        }

        return dbName;
    }

    /**
     * For "FarmCam 2.0" this yields "share_FarmCam 2.0"; a missing name returns "".
     */
    public static String getShareFileName() {
        String appSubFileName = ProductRelatedInfo.SUB_FILE_NAME;
        String shareFileName = "";
        if (appSubFileName == null || appSubFileName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        } else {
            shareFileName = "share_" + appSubFileName;
        }

        return shareFileName;
    }

    /**
     * Compares the fixed name with the constant, so with "FarmCamTwo" this returns false.
     */
    public static boolean getIsReolinkClient() {
        return getAppName().equals(AppClient.APP_NAME_REOLINK);
    }

    public static boolean getIsAlawysSafeClient() {
        return getAppName().equals(AppClient.APP_NAME_ALWAYS_SAFE);
    }

}
