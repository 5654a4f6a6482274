package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.UserGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts videos per day between two times (ms). The answer is a DailyVideoNumBean whose index is
 * the day's number counted from the start day (0). A null uid counts every device.
 */
public class GetDailyVideoNumRequest extends UserGetRequest {
    private long mStartTime;
    private long mEndTime;
    private String mUid;

    public GetDailyVideoNumRequest(long startTime, long endTime, String uid, Delegate delegate) {
        setParams(startTime, endTime, uid, delegate);
    }

    public void setParams(long startTime, long endTime, String uid, Delegate delegate) {
        mStartTime = startTime;
        mEndTime = endTime;
        mUid = uid;
        setDelegate(delegate);
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(mStartTime));
        map.put("end", String.valueOf(mEndTime));
        map.put("uid", mUid);
        return map;
    }

    @Override
    protected String getUrl() {
        return "https://apis.cloud.example/v1.0/videos/daily-counts/";
    }
}
