package com.android.bc.global;

import java.util.Map;

/**
 * The slider advertisement the server offers, parsed with gson: its version, a URL per language
 * (for example "en-us"), whether to show it and the time window (null for no bound).
 */
public class SliderAdvertiseBean {
    private String version;
    private Map<String, String> url;
    private boolean isShow;
    private Long startTime;
    private Long endTime;

    public String getVersion() {
        return version;
    }

    public Map<String, String> getUrl() {
        return url;
    }

    public boolean isShow() {
        return isShow;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }
}
