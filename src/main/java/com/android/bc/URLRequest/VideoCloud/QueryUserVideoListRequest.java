package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the user's cloud videos, newest first, as a VideoListInfo. Every filter may be
 * null: the time range (ms), the device and startId, the id of the last video of the previous
 * page.
 */
public class QueryUserVideoListRequest extends UserGetRequest {
    private Long mStartTime;
    private Long mEndTime;
    private Long mStartId;
    private int mSize;
    private String mUid;

    public void setParams(Delegate delegate, Long startTime, Long endTime, Long startId, int size, String uid) {
        setDelegate(delegate);
        mStartTime = startTime;
        mEndTime = endTime;
        mStartId = startId;
        mSize = size;
        mUid = uid;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<>();
        map.put("start", mStartTime == null ? null : String.valueOf(mStartTime));
        map.put("end", mEndTime == null ? null : String.valueOf(mEndTime));
        map.put("startId", mStartId == null ? null : String.valueOf(mStartId));
        map.put("size", String.valueOf(mSize));
        map.put("uid", mUid);
        return map;
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/videos/";
    }
}
