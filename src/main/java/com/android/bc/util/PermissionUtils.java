package com.android.bc.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Runtime permissions by code: the code is both the index into PERMISSIONS and the request code,
 * so onRequestPermissionsResult gets it back.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,            // 0: talk
            Manifest.permission.CAMERA,                  // 1: QR code scan
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 2: captures, records, downloads
            Manifest.permission.ACCESS_FINE_LOCATION,    // 3: Wi-Fi name during setup
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    public static boolean checkPermission(Context context, int requestCode) {
        if (requestCode < 0 || requestCode >= PERMISSIONS.length || context == null) {
            Log.e(TAG, "(checkPermission) --- illegal request " + requestCode);
            return false;
        }
        return ContextCompat.checkSelfPermission(context, PERMISSIONS[requestCode]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when already held; otherwise asks the user and returns false, and the answer arrives
     * in the activity's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermission(Activity activity, int requestCode) {
        if (checkPermission(activity, requestCode)) {
            return true;
        }
        if (activity != null && requestCode >= 0 && requestCode < PERMISSIONS.length) {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSIONS[requestCode]}, requestCode);
        }
        return false;
    }

    /**
     * Like checkAndRequestPermission; grant, when given, hears at once of a permission already
     * held.
     */
    public static boolean requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        boolean isGranted = checkAndRequestPermission(activity, requestCode);
        if (isGranted && grant != null) {
            grant.onPermissionGranted(requestCode);
        }
        return isGranted;
    }

    /**
     * Asks through the fragment, so the answer arrives in the fragment's
     * onRequestPermissionsResult.
     */
    public static boolean requestPermission(Fragment fragment, int requestCode, PermissionGrant grant) {
        if (checkPermission(fragment.getContext(), requestCode)) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
            return true;
        }
        if (requestCode >= 0 && requestCode < PERMISSIONS.length) {
            fragment.requestPermissions(new String[]{PERMISSIONS[requestCode]}, requestCode);
        }
        return false;
    }

    /**
     * Passes the user's answer on: granted only when every asked permission was.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (grant == null) {
            return;
        }
        boolean isGranted = grantResults != null && grantResults.length > 0;
        if (isGranted) {
            for (int result : grantResults) {
                isGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (isGranted) {
            grant.onPermissionGranted(requestCode);
        } else {
            grant.onPermissionDenied(requestCode);
        }
    }
}
