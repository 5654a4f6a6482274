package com.android.bc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.global.GlobalApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the vendor server for the latest app version once per start and, when it is newer than
 * this one, sets the "new version" flag that the settings red dot and the update dialog read.
 * The reply is JSON with the version in "version", e.g. {"version":"4.17.0"}.
 */
public class VersionChecker extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "VersionChecker";

    private static final String VERSION_URL = "https://api.vendor.example/v1.0/app/version/?type=android";

    /** The optional update dialog is offered once per run of the app. */
    private static boolean sIsUpdateDialogShown;

    private final Context mContext;
    private final int mTimeout;

    public VersionChecker(Context context, int timeout) {
        mContext = context;
        mTimeout = timeout;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        OkHttpClient client = GlobalApplication.getInstance().getGlobalOkHttpClient().newBuilder()
                .callTimeout(mTimeout, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(VERSION_URL).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.e(TAG, "(doInBackground) --- check failed " + response.code());
                return false;
            }
            JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
            String latest = json.get("version").getAsString();
            String current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return compareVersion(latest, current) > 0;
        } catch (Exception e) {
            Log.e(TAG, "(doInBackground) --- " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean hasNewVersion) {
        GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(hasNewVersion);
    }

    /**
     * Compares dotted versions part by part as numbers, so "4.10" is newer than "4.9".
     */
    private static int compareVersion(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numberA = i < partsA.length ? parseNumber(partsA[i]) : 0;
            int numberB = i < partsB.length ? parseNumber(partsB[i]) : 0;
            if (numberA != numberB) {
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseNumber(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens the app's page in the store app, or in the browser without one.
     */
    public static void goToGooglePlay(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Lets the user choose to update now or later.
     */
    public static void showWhetherUpdateAppDialog(final BaseActivity activity) {
        if (sIsUpdateDialogShown || activity.isFinishing()) {
            return;
        }
        sIsUpdateDialogShown = true;
        new BCDialogBuilder(activity)
                .setTitle(R.string.update_app_dialog_title)
                .setMessage(R.string.update_app_optional_dialog_message)
                .setPositiveButton(R.string.update_app_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToGooglePlay(activity);
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create()
                .show();
    }
}
