/*
 * Keeps one account's name, password and priority fixed after construction, with no setters; the
 * role checks compare the priority against two constants.
 */
package com.android.bc.sdkdata.device;

/**
 * One user account of a device.
 */
public class BCUser {
    private static final int PRIORITY_COMMON_USER = 0;
    private static final int PRIORITY_ADMINISTRATOR = 1;

    private String mUserName;
    private String mPassword;
    private int mPriority;

    public BCUser(String userName, String password, int priority) {
        mUserName = userName;
        mPassword = password;
        mPriority = priority;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * True only for priority 1; a priority other than 0 or 1 makes both this and getIsCommonUser
     * false.
     */
    public boolean getIsAdministrator() {
        return PRIORITY_ADMINISTRATOR == mPriority;
    }

    public boolean getIsCommonUser() {
        return PRIORITY_COMMON_USER == mPriority;
    }
}
