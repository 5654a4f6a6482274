/*
 * Holds a device's email alarm configuration as flat fields set at construction, with a getter for
 * each and a setter for all but the address length limit. clone copies every field directly; the
 * Strings are shared but immutable, so a setter on the copy replaces its own reference and leaves
 * the original untouched. The three public constants are preset SMTP host names.
 */
package com.android.bc.sdkdata.remoteConfig.email;

/**
 * Email alarm settings of a device: the SMTP server, the sender and up to three recipients, what
 * an alarm mail carries and how often one may be sent. Pages edit a clone and keep the original to
 * compare or restore.
 */
public class EmailInfo implements Cloneable {
    /**
     * Nothing in this class assigns these, so mSMTPServer holds whatever string the constructor or
     * setSMTPServer gave.
     */
    public static final String GMAIL_SERVER = "smtp.gmail.com";
    public static final String YAHOO_SERVER = "smtp.mail.yahoo.com";
    public static final String OUTLOOK_SERVER = "smtp-mail.outlook.com";

    /**
     * Stored apart from the server and port; nothing here ties the flag to either.
     */
    private boolean mIsEnableSSl;
    private String mSMTPServer;
    /**
     * The port is kept as a String, as given, with no numeric check here.
     */
    private String mSMTPPort;
    private String mSenderAddress;
    private String mPassword;
    private String mSenderNickname;
    /**
     * Three separate recipient slots; each holds whatever the caller passed, with no null or empty
     * handling in this class.
     */
    private String mRecAdd1;
    private String mRecAdd2;
    private String mRecAdd3;
    /**
     * The attachment types and the interval are raw ints with no named values or range checks in
     * this class.
     */
    private int mAttachType;
    private int mPictureAttachType;
    private int mInterval;
    /**
     * Only read here: no setter changes it after construction, and this class does not apply it to
     * the address fields.
     */
    private int mEmailAddressMaxLength;

    public EmailInfo(boolean isEnableSSl, String smtpServer, String smtpPort, String senderAddress,
                     String password, String senderNickname, String recAdd1, String recAdd2,
                     String recAdd3, int attachType, int pictureAttachType, int interval,
                     int emailAddressMaxLength) {
        mIsEnableSSl = isEnableSSl;
        mSMTPServer = smtpServer;
        mSMTPPort = smtpPort;
        mSenderAddress = senderAddress;
        mPassword = password;
        mSenderNickname = senderNickname;
        mRecAdd1 = recAdd1;
        mRecAdd2 = recAdd2;
        mRecAdd3 = recAdd3;
        mAttachType = attachType;
        mPictureAttachType = pictureAttachType;
        mInterval = interval;
        mEmailAddressMaxLength = emailAddressMaxLength;
    }

    public boolean getIsEnableSSl() {
        return mIsEnableSSl;
    }

    public void setIsEnableSSl(boolean isEnableSSl) {
        mIsEnableSSl = isEnableSSl;
    }

    public String getSMTPServer() {
        return mSMTPServer;
    }

    public void setSMTPServer(String smtpServer) {
        mSMTPServer = smtpServer;
    }

    public String getSMTPPort() {
        return mSMTPPort;
    }

    public void setSMTPPort(String smtpPort) {
        mSMTPPort = smtpPort;
    }

    public String getSenderAddress() {
        return mSenderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        mSenderAddress = senderAddress;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getSenderNickname() {
        return mSenderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        mSenderNickname = senderNickname;
    }

    public String getRecAdd1() {
        return mRecAdd1;
    }

    public void setRecAdd1(String recAdd1) {
        mRecAdd1 = recAdd1;
    }

    public String getRecAdd2() {
        return mRecAdd2;
    }

    public void setRecAdd2(String recAdd2) {
        mRecAdd2 = recAdd2;
    }

    public String getRecAdd3() {
        return mRecAdd3;
    }

    public void setRecAdd3(String recAdd3) {
        mRecAdd3 = recAdd3;
    }

    public int getAttachType() {
        return mAttachType;
    }

    public void setAttachType(int attachType) {
        mAttachType = attachType;
    }

    public int getPictureAttachType() {
        return mPictureAttachType;
    }

    public void setPictureAttachType(int pictureAttachType) {
        mPictureAttachType = pictureAttachType;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public int getEmailAddressMaxLength() {
        return mEmailAddressMaxLength;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
