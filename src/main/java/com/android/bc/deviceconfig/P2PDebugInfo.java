package com.android.bc.deviceconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK's P2P layer reports about itself for the diagnose page: its version, the result of
 * its IPv6 check, its recent connection log lines and the detail of the SONG P2P network. JniAPI
 * fills it; the logs are added to the list getLogs returns.
 */
public class P2PDebugInfo {
    private String mVersion = "";
    private String mV6Check = "";
    private final List<String> mLogs = new ArrayList<>();
    private String mSongP2pDetail = "";

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getV6Check() {
        return mV6Check;
    }

    public void setV6Check(String v6Check) {
        mV6Check = v6Check;
    }

    public List<String> getLogs() {
        return mLogs;
    }

    public String getSongP2pDetail() {
        return mSongP2pDetail;
    }

    public void setSongP2pDetail(String songP2pDetail) {
        mSongP2pDetail = songP2pDetail;
    }
}
