/*
 * Sends a GET request for the latest assist upgrade of one device, passing its uid and build as
 * query parameters to a fixed URL. request stores the caller's delegate and starts the
 * asynchronous send. The overridden getters supply the URL, parameters, headers and delegate for
 * that send. Bean and Image are plain getter/setter holders: Bean has an assist flag and an image,
 * and Image has a link, level, size, version, change log, CRC and restore flag.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class IfUrgentUploadUpdateRequest extends GetRequest {

    /**
     * Set only by request, so getDelegate returns null until request has been called with a
     * non-null delegate.
     */
    private BaseRequest.Delegate mDelegate;
    private final String uid;
    private final String version;

    private final static String URL = "https://api.cloud.example/v1.0/roms/assist/upgrades/latest";
    private final static String UID = "uid";
    private final static String VERSION = "build";
    private final static String TAG = "IfUrgentUploadUpdateRequest";
    private Call mGetForceUpdateCall;

    public IfUrgentUploadUpdateRequest(String uid, String version){
        // Upper-casing with Locale.ROOT makes the result independent of the device language; a
        // null uid throws NullPointerException here.
        this.uid = uid.toUpperCase(Locale.ROOT);
        this.version = version;
    }

    public void request(BaseRequest.Delegate d) {
        // With a null delegate nothing is sent and any earlier delegate stays in place.
        if (d != null) {
            mDelegate = d;
            sendRequestAsync();
        }
    }

    @Override
    protected Delegate getDelegate() {
        return this.mDelegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> map = new HashMap<>();

        // The keys are "uid" and "build", and the build value is passed exactly as it was given to
        // the constructor.
        map.put(UID, this.uid);
        map.put(VERSION, this.version);

        return map;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return IfUrgentUploadUpdateRequest.URL;
    }

    public static class Bean {
        private Image image;
        private boolean assist;

        public void setImage(Image image) {
            this.image = image;
        }

        public Image getImage() {
            return image;
        }

        public void setAssist(boolean assist) {
            this.assist = assist;
        }

        public boolean getAssist() {
            return assist;
        }


    }

    public static class Image {
        private String link;
        private String level;
        private long size;
        private String version;
        private String changeLog;
        private long crc;
        private boolean restore;

        public void setLink(String link) {
            this.link = link;
        }

        public String getLink() {
            return link;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        public void setCrc(long crc) {
            this.crc = crc;
        }

        public long getCrc() {
            return crc;
        }

        public void setChangeLog(String changeLog) {
            this.changeLog = changeLog;
        }

        public String getChangeLog() {
            return changeLog;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getSize() {
            return size;
        }

        public void setRestore(boolean restore) {
            this.restore = restore;
        }

        public boolean getRestore() {
            return restore;
        }

        public void setLevel(String level){
            this.level = level;
        }

        public String getLevel(){
            return level;
        }
    }
}
