package com.android.bc.account.bean;

/**
 * A device in the account's device list. status is "associated" once the device has taken the
 * bind code; uid is in upper case.
 */
public class UserDeviceListItemInfo {
    public String uid;
    public String title;
    public String status;
}
