package com.android.bc.sdkdata.remoteConfig.wifi;

import java.util.ArrayList;

/**
 * A device's Wi-Fi settings (the network it joins and how) and the networks it can see.
 */
public class BCWifiInfo implements Cloneable {
    private String mSSid;
    private String mPassword;
    private int mMode;
    private int mChannelIndex;
    private int mAuthmod;
    private int mEncryptType;
    private ArrayList<BCUdid> mUdidList;

    public BCWifiInfo(String ssid, String password, int mode, int channelIndex, int authmod,
                      int encryptType, ArrayList<BCUdid> udidList) {
        mSSid = ssid;
        mPassword = password;
        mMode = mode;
        mChannelIndex = channelIndex;
        mAuthmod = authmod;
        mEncryptType = encryptType;
        mUdidList = udidList;
    }

    public String getSSid() {
        return mSSid;
    }

    public void setSSid(String ssid) {
        mSSid = ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getMode() {
        return mMode;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public int getAuthmod() {
        return mAuthmod;
    }

    public int getEncryptType() {
        return mEncryptType;
    }

    public ArrayList<BCUdid> getUdidList() {
        return mUdidList;
    }

    /**
     * Moves the network the device is set to join to the head of the list, if the list has it.
     */
    public void putSelectedSSIDToFirst() {
        for (int i = 0; i < mUdidList.size(); i++) {
            if (mUdidList.get(i).getUdid().equals(mSSid)) {
                mUdidList.add(0, mUdidList.remove(i));
                return;
            }
        }
    }

    /**
     * The copy gets its own network list, so reordering it leaves this one as it is.
     */
    @Override
    public Object clone() {
        try {
            BCWifiInfo copy = (BCWifiInfo) super.clone();
            copy.mUdidList = new ArrayList<>(mUdidList);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
