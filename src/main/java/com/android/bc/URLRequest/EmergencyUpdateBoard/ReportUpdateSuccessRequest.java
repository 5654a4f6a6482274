package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Tells the cloud that a device took the assist upgrade package: from which build to which
 * version, with the time of the upload as its id.
 */
public class ReportUpdateSuccessRequest extends PostJsonRequest {
    private final String mUid;
    private final String mOldVersion;
    private final String mNewVersion;
    private final long mUploadId;

    public ReportUpdateSuccessRequest(String uid, String oldVersion, String newVersion, long uploadId, Delegate delegate) {
        mUid = uid;
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
        mUploadId = uploadId;
        setDelegate(delegate);
    }

    @Override
    protected String getJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uid", mUid.toUpperCase(Locale.ROOT));
        json.addProperty("build", mOldVersion);
        json.addProperty("version", mNewVersion);
        json.addProperty("uploadId", mUploadId);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://api.cloud.example/v1.0/roms/assist/upgrades/reports/";
    }
}
