/*
 * A data holder for one stored device; DBManager turns it to and from JSON with Gson. Every field
 * defaults to -1, 0, false or an empty string. Because of that, an object that has not been fully
 * set returns no null from its String getters, unless a setter was handed null.
 */
package com.android.bc.database;

/**
 * What the app keeps of one device across restarts: how to reach and log in to it, and the
 * settings the app records for it. DBManager stores it whole; mDeviceId is its row id, -1 until
 * it is added.
 */
public class DBDeviceInfo {

    /**
     * Gson uses these field names as the JSON keys of the stored row, so renaming one drops its
     * saved value on the next read. The class has an implicit no-argument constructor, so Gson
     * runs these initializers first. As a result, a key missing from an older row keeps the
     * default written here.
     */
    private int mDeviceId = -1;
    private String mDeviceName = "";
    private String mDeviceUid = "";
    private String mIpAddress = "";
    private int mPort;
    private String mUserName = "";
    private String mPassword = "";
    private int mChannelCount;
    private boolean mIsPushOn;
    private String mPushSecretCode = "";
    private String mPushServer = "";
    private String mFCMPushToken = "";
    private boolean mIsBindToAccount;
    private boolean mIsSignatureOpen;
    private boolean mIsCloudBind;
    private boolean mIsCloudServiceActive;
    private boolean mIsRfAlarmOpen;
    private boolean mIsSupportChinese;
    private boolean mIsSupportQRCode;
    private boolean mIsWifiIpc;
    private int mRfNumbers;
    /** Channel order the user chose: the count, then each channel's place, e.g. "3-0-2-1". */
    private String mIndexMap = "";

    public int getDeviceId() {
        return mDeviceId;
    }

    /**
     * DBManager.addDevice sets the id after inserting the row, and getAllDevices overwrites it
     * from the _id column. So the copy of the id inside the JSON is never what a loaded device
     * ends up with.
     */
    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceUid() {
        return mDeviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        mDeviceUid = deviceUid;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public void setChannelCount(int channelCount) {
        mChannelCount = channelCount;
    }

    public boolean getIsPushOn() {
        return mIsPushOn;
    }

    public void setIsPushOn(boolean isPushOn) {
        mIsPushOn = isPushOn;
    }

    public String getPushSecretCode() {
        return mPushSecretCode;
    }

    public void setPushSecretCode(String pushSecretCode) {
        mPushSecretCode = pushSecretCode;
    }

    /**
     * mPushServer, mIsSupportChinese, mIsSupportQRCode and mIsWifiIpc have getters but no setters.
     * In the shown code they leave their defaults only when Gson fills them from the stored JSON,
     * which writes fields directly.
     */
    public String getPushServer() {
        return mPushServer;
    }

    public String getFCMPushToken() {
        return mFCMPushToken;
    }

    public void setFCMPushToken(String token) {
        mFCMPushToken = token;
    }

    public boolean getIsBindToAccount() {
        return mIsBindToAccount;
    }

    public void setIsBindToAccount(boolean isBindToAccount) {
        mIsBindToAccount = isBindToAccount;
    }

    public boolean getIsSignatureOpen() {
        return mIsSignatureOpen;
    }

    public void setIsSignatureOpen(boolean isSignatureOpen) {
        mIsSignatureOpen = isSignatureOpen;
    }

    public boolean getIsCloudBind() {
        return mIsCloudBind;
    }

    public void setIsCloudBind(boolean isCloudBind) {
        mIsCloudBind = isCloudBind;
    }

    public boolean getIsCloudServiceActive() {
        return mIsCloudServiceActive;
    }

    public void setIsCloudServiceActive(boolean isCloudServiceActive) {
        mIsCloudServiceActive = isCloudServiceActive;
    }

    public boolean getIsRfAlarmOpen() {
        return mIsRfAlarmOpen;
    }

    public void setIsRfAlarmOpen(boolean isRfAlarmOpen) {
        mIsRfAlarmOpen = isRfAlarmOpen;
    }

    public boolean getIsSupportChinese() {
        return mIsSupportChinese;
    }

    public boolean getIsSupportQRCode() {
        return mIsSupportQRCode;
    }

    public boolean getIsWifiIpc() {
        return mIsWifiIpc;
    }

    public int getRfNumbers() {
        return mRfNumbers;
    }

    public void setRfNumbers(int rfNumbers) {
        mRfNumbers = rfNumbers;
    }

    public String getIndexMap() {
        return mIndexMap;
    }

    public void setIndexMap(String indexMap) {
        mIndexMap = indexMap;
    }
}
