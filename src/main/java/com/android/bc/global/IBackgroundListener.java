package com.android.bc.global;

/**
 * Told by GlobalApplication when the app's last activity stops and when one starts again.
 */
public interface IBackgroundListener {

    void onApplicationGotoBackgroud();

    void onApplicationGotoForegroud();
}
