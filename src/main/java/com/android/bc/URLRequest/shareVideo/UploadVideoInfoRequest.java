package com.android.bc.URLRequest.shareVideo;

import com.android.bc.URLRequest.base.BaseRequest;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads a local video the user chose to share, with the logged-in user's token. The answer
 * (the shared video's id, name and size) is handed back to the share page as it is.
 */
public class UploadVideoInfoRequest extends BaseRequest {
    private final String mPath;

    public UploadVideoInfoRequest(String path) {
        mPath = path;
    }

    @Override
    protected String getUrl() {
        return "https://www.develop.vendor.example/v1.0/share/videos/";
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected Request buildRequest() {
        File file = new File(mPath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("video/mp4"), file))
                .build();
        return newRequestBuilder(getUrl()).post(body).build();
    }
}
