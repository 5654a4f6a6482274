package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserJsonRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Deletes a batch of videos. The answer, a DeleteVideoResultBean, has one result per id (code 0
 * when deleted).
 */
public class DeleteUserVideoRequest extends UserJsonRequest {
    private final List<Long> mIds;

    public DeleteUserVideoRequest(Delegate delegate, List<Long> ids) {
        setDelegate(delegate);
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
}
