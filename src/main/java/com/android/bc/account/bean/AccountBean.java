/*
 * A plain data holder: name, avatar, and an email object with its address and a verified flag read
 * through getters.
 */
package com.android.bc.account.bean;

/**
 * The logged-in user as the cloud describes it.
 */
public class AccountBean {
    public String name;
    public String avatar;
    public Email email;

    public static class Email {
        private String address;
        private boolean verified;

        public String getAddress() {
            return address;
        }

        public boolean isVerified() {
            return verified;
        }
    }
}
