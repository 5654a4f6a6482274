package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets a short-lived link to one video file, as a DownloadUrlBean (url and its ttl in ms). A link
 * for download makes the file arrive as an attachment; otherwise it is for playing.
 */
public class GetDownloadUrlRequest extends UserGetRequest {
    private String mFileId;
    private final boolean mIsDownload;

    public GetDownloadUrlRequest(String fileId, Delegate delegate, boolean isDownload) {
        mFileId = fileId;
        setDelegate(delegate);
        mIsDownload = isDownload;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<>();
        map.put("download", mIsDownload ? "1" : "0");
        return map;
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/videos/" + mFileId + "/url/";
    }
}
