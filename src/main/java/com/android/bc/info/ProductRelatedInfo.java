/*
 * Holds the product constants for this build: names, the storage sub-folder, support and store
 * links, social links, feature flags and default device settings. SUB_FILE_NAME is the source
 * AppClient uses for paths, the database name, the share file name and the broadcast action. The
 * resource-backed fields and the country-dependent link are static finals. They are evaluated
 * once, when the class is first loaded, and keep the language and country in effect at that
 * moment.
 */
package com.android.bc.info;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class ProductRelatedInfo {
    /**
     * Same literal that AppClient.getAppName returns.
     */
    public static final String APP_NAME = "FarmCamTwo";

    // The Client Name String
    public static final String CLIENT_NAME = "Example Vendor";
    //Deal and new url
    public static final String DEALS_AND_NEW_URL = "";

    // The Farm Cam Two Sub File Name
    public static final String SUB_FILE_NAME = "FarmCam 2.0";

    public static final String BASE_PRODUCT_NAME = "Base";


    /**
     * Read through Utility.getResString during class initialization, so a later language change
     * does not refresh these links.
     */
    public static final String HELP_URL = Utility.getResString(R.string.app_ludafarmcam2_client_link_local_settings_support_link);
    public static final String ABOUT_URL = Utility.getResString(R.string.app_ludafarmcam2_client_link_local_settings_about_link);
    public static final String POLICY_URL = Utility.getResString(R.string.app_ludafarmcam2_client_link_privacy_link);
    public static final String TERMS_URL = Utility.getResString(R.string.app_luda_client_link_local_settings_terms_link);
    public static final String STORE_URL = Utility.getResString(R.string.app_ludafarmcam2_client_link_local_settings_mall_link);
    public static final String PRODUCT_REGISTRATION_URL = Utility.getResString(R.string.app_ludafarmcam2_client_link_local_settings_warrenty_link);
    /**
     * All four product-name fields resolve to the same string resource.
     */
    public static final String KEEN_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);
    public static final String ARGUS_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);
    public static final String ARGUS_2_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);
    public static final String ARGUS_PRO_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);
    public static final String FOLLOW_US_FACEBOOK_APP_URL = "https://www.facebook.com/example.vendor/";
    /**
     * Only the country code "fr" selects the "fr/" suffix; every other country gets "en/". The
     * choice is fixed at class load.
     */
    public static final String FOLLOW_US_FACEBOOK_WEB_URL = "https://vendor.example/facebook-" + (Utility.getUserCountry().equals("fr") ? "fr/" : "en/");
    public static final String FOLLOW_US_TWITTER_APP_URL = "";
    public static final String FOLLOW_US_TWITTER_WEB_URL = "";
    public static final String FOLLOW_US_INSTAGRAM_APP_URL = "https://www.instagram.com/example.vendor/";
    public static final String FOLLOW_US_INSTAGRAM_WEB_URL = "https://vendor.example/instagram/";
    public static final String FOLLOW_US_YOUTUBE_APP_URL = "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID";
    public static final String FOLLOW_US_YOUTUBE_WEB_URL = "https://vendor.example/youtube/";
    /**
     * Boxed flags that are unboxed where they are tested. With
     * IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE false, WelcomeActivity skips the bulletin request and
     * goes straight to startLoadingActivity.
     */
    public static final Boolean IS_FORCE_CHANGE_UNSAFE_PASSWORD = false;
    public static final Boolean IS_SHOW_APP_NAME_IN_RESET_DEVICE_TIP = false;
    public static final Boolean IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE = false;
    public static final Boolean IS_SHOW_BUY_BUTTON_IN_DEVICE_LIST = true;
    public static final String UDP_PUSH_SERVER = "203.0.113.10";
    public static final String DEFAULT_DEVICE_NAME = "My Device";
    public static final String DEFAULT_DEVICE_USER_NAME = "admin";
    public static final String DEFAULT_DEVICE_PASSWORD = "12345";
    /**
     * The port is kept as a string like the other defaults. The battery-device password default is
     * empty.
     */
    public static final String DEFAULT_DEVICE_PORT = "9000";
    public static final String DEFAULT_BATTERY_DEVICE_PASSWORD = "";
    public static final String BUY_LINK_IN_DEVICE_LIST = Utility.getResString(R.string.app_luda_client_link_local_settings_mall_link);

    /**
     * The context argument is ignored; the constructor does nothing because every field is static.
     */
    public ProductRelatedInfo(Context mContext) {

    }
}
