package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Deletes a batch of videos. The answer, a DeleteVideoResultBean, has one result per id (code 0
 * when deleted).
 */
public class DeleteUserVideoRequest extends PostJsonRequest {
    private final Delegate mDelegate;
    private final List<Long> mIds;

    public DeleteUserVideoRequest(Delegate delegate, List<Long> ids) {
        mDelegate = delegate;
        mIds = ids;
    }

    @Override
    protected String getJson() {
        JsonArray ids = new JsonArray();
        for (Long id : mIds) {
            ids.add(id);
        }
        JsonObject json = new JsonObject();
        json.add("ids", ids);
        return json.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/videos/delete/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
