/*
 * Drives a navigation side panel made of a RecyclerView of menu entries, an account header and a
 * WebView banner for a launch-time slider advertisement. The constructor runs findViews and then
 * setListeners. refreshListData rebuilds three parallel lists (label string ids, icon ids, and
 * positions that show an edit icon), which MyAdapter reads; onStart and a successful account
 * refresh rebuild them and notify the adapter. loadData copies advertisement settings from
 * RequestDataOnLaunchManager into shared-preference keys, and loadWebViewIfAllowed reads those
 * keys back to decide whether to load or hide the banner. MyWebViewClient reveals the banner only
 * when the advertisement URL finishes without error, and on a failure it retries once from cache.
 */
package com.android.bc.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.SupportCentreActivity;
import com.android.bc.WebViewActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.AccountCenterActivity;
import com.android.bc.account.view.AccountDetailFragment;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.RequestDataOnLaunchManager;
import com.android.bc.global.SliderAdvertiseBean;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BCNavigationController
{
    private static final String TAG = "BCNavigationController";
    /**
     * Request codes the host activity gets back through startActivityForResult. The account header
     * uses REQUEST_CODE_LOGIN when signed out and REQUEST_CODE_ACCOUNT when signed in.
     */
    public static final int REQUEST_CODE_LOGIN                   = 1130;
    public static final int REQUEST_CODE_LOGIN_CLOUD             = 1131;
    public static final int REQUEST_CODE_CLOUD                   = 1132;
    public static final int REQUEST_CODE_ACCOUNT = 1133;

    public static final int REQUEST_CODE_SCAN_GALLERY = 1135;

    private RecyclerView mRecyclerView;
    /**
     * Menu labels as string resource ids. Each id is also the button tag that mListener dispatches
     * on, and its index matches mImageDatas.
     */
    private ArrayList<Integer> mDatas;
    /**
     * Icon drawable ids, one for each entry of mDatas at the same index.
     */
    private ArrayList<Integer> mImageDatas;

    private RelativeLayout mAdvertiseLayout;
    private WebView mAdvertiseWebView;
    private ImageView mCloseAddBtn;

    private Context mContext;
    private View mRootView;

    private TextView mTvAccountName;
    /**
     * Adapter positions, not string ids, whose row shows the edit icon; a position is recorded as
     * mDatas.size() - 1 right after its entry is appended.
     */
    private List<Integer> mShowEditItems;

    private MyAdapter mAdapter;

    /**
     * Set by the error callbacks and cleared at the start of each load; onPageFinished shows the
     * banner only while it is false.
     */
    private boolean mIsLoadError;

    /**
     * Appended to the app files directory by getThisWebViewCachePath.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    public BCNavigationController(Context context, View rootView)
    {
        // With a null argument the controller only logs and returns, so no view or listener is set
        // up.
        if (null == context || null == rootView)
        {
            Log.e(TAG, "(BCNavigationController) --- error init");
            return;
        }

        mContext = context;
        mRootView = rootView;

        // findViews must run first, because setListeners attaches to mCloseAddBtn and
        // mAdvertiseLayout, which findViews looks up.
        findViews();
        setListeners();
    }

    /**
     * Replaces all three lists with new instances instead of clearing them, so callers must notify
     * mAdapter afterwards, as onStart and loadData do. Entries are appended in display order.
     * Store, registration and help need a configured URL, and About and Settings always come last.
     * Example: with store, registration and an http help URL on a non-getui, non-HK Reolink
     * client, mDatas holds Store, Registration, Support centre, About, Settings, and
     * mShowEditItems holds 1.
     */
    private void refreshListData(){
        mDatas = new ArrayList<>();
        mImageDatas = new ArrayList<>();
        mShowEditItems = new ArrayList<>();
        configClouds();

        // Only the store entry depends on this: it is left out for the zh-hk resource language on
        // a Reolink client.
        boolean isReoHk = "zh-hk".equals(Utility.getResString(R.string.app_language_mark))
                && AppClient.getIsReolinkClient();

        // Push type reo_getui suppresses the deals, registration and help entries.
        boolean isCn = PushManager.getPushAdapter().getType().equals("reo_getui");

        if (!TextUtils.isEmpty(ProductRelatedInfo.STORE_URL) && !isReoHk)
        {
            mDatas.add(R.string.sidebar_page_store_item);
            mImageDatas.add(R.drawable.shop_selector);
        }

        if (!TextUtils.isEmpty("")
                && !isCn) {
            mDatas.add(R.string.sidebar_page_deals_new_item);
            mImageDatas.add(R.drawable.news_selector);
        }

        if (!TextUtils.isEmpty(ProductRelatedInfo.PRODUCT_REGISTRATION_URL) && !isCn)
        {
            mDatas.add(R.string.sidebar_page_product_warranty_registration_item);
            mImageDatas.add(R.drawable.prodcuct_regis_selector);
            if (AppClient.getIsReolinkClient()) {
                // Store may or may not come before this entry, so the position is taken from the
                // current list size rather than a fixed index.
                mShowEditItems.add(mDatas.size() - 1);
            }
        }

        if (!TextUtils.isEmpty(ProductRelatedInfo.HELP_URL) && !isCn) {
            // An http help URL gets the support-centre label and anything else gets the generic
            // help label; mListener handles both ids the same way.
            mDatas.add(ProductRelatedInfo.HELP_URL.startsWith("http") ?
                    R.string.settings_help_support_centre_item_label :
                    R.string.common_view_help);
            mImageDatas.add(R.drawable.homepage_support_centre);
        }

        mDatas.add(R.string.sidebar_page_about_item);
        mImageDatas.add(R.drawable.abouts_selector);

        mDatas.add(R.string.sidebar_page_settings_item);
        mImageDatas.add(R.drawable.setting);
    }

    /**
     * Shows either the account header or the logo container, never both, following showCloud.
     */
    private void configClouds() {
        View account = mRootView.findViewById(R.id.fr_account_container);
        View rlLogoContainer = mRootView.findViewById(R.id.rl_logo_container);
        if (showCloud()) {
            account.setVisibility(View.VISIBLE);
            rlLogoContainer.setVisibility(View.GONE);
        } else {
            account.setVisibility(View.GONE);
            rlLogoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it can be called without an instance. When the first brand comparison holds, the
     * result needs the reo_fcm push type plus a locale or SIM country of us, au, ca or nz,
     * compared case-insensitively; for example, FCM with locale fr but SIM AU gives true. When the
     * second comparison holds the result is true whatever the country, and otherwise it is false.
     */
    public static boolean showCloud() {
        boolean show_cloud;

        Log.d(TAG, "showCloud: " + Utility.getUserCountry() + "sim = " + Utility.getUserSimCountry());
        if ("BrandAlpha".equals("BrandDelta")) {
            if (PushManager.getPushAdapter().getType().equals("reo_fcm")
                    && ("us".equalsIgnoreCase(Utility.getUserCountry()) ||
                    "au".equalsIgnoreCase(Utility.getUserCountry()) ||
                    "ca".equalsIgnoreCase(Utility.getUserCountry()) ||
                    "nz".equalsIgnoreCase(Utility.getUserCountry()) ||
                    "us".equalsIgnoreCase(Utility.getUserSimCountry()) ||
                    "au".equalsIgnoreCase(Utility.getUserSimCountry()) ||
                    "ca".equalsIgnoreCase(Utility.getUserSimCountry()) ||
                    "nz".equalsIgnoreCase(Utility.getUserSimCountry()))) {
                show_cloud = true;
            } else {
                show_cloud = false;
            }
        } else if ("BrandBeta".equals("BrandDelta")
                || "BrandGamma".equals("BrandDelta")) {
            show_cloud = true;
        } else {
            show_cloud = false;
        }

        return show_cloud;
    }

    /**
     * Calls refreshListData before the adapter is created, so the lists the adapter reads already
     * exist at first bind.
     */
    private void findViews()
    {
        refreshListData();
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.nav_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                mContext, 1));


        mCloseAddBtn = (ImageView) mRootView.findViewById(R.id.close_add_btn);
        mAdvertiseLayout = (RelativeLayout) mRootView.findViewById(R.id.advertise_layout);
        mAdvertiseWebView = (WebView) mRootView.findViewById(R.id.advertise);
        // Banner WebView setup enables JavaScript, DOM storage, database and app cache. The cache
        // mode itself comes from network state through resetCacheMode.
        mAdvertiseWebView.getSettings().setJavaScriptEnabled(true);
        mAdvertiseWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // resetCacheMode reads mAdvertiseWebView, so it must come after the lookup above.
        resetCacheMode();
        mAdvertiseWebView.getSettings().setDomStorageEnabled(true);
        mAdvertiseWebView.getSettings().setDatabaseEnabled(true);
        // MyWebViewClient controls banner visibility and redirects link taps.
        mAdvertiseWebView.setWebViewClient(new MyWebViewClient());
        mAdvertiseWebView.setScrollContainer(false);
        mAdvertiseWebView.setVerticalScrollBarEnabled(false);
        mAdvertiseWebView.setHorizontalScrollBarEnabled(false);
        mAdvertiseWebView.getSettings().setAppCacheEnabled(true);

        mAccountBtn = mRootView.findViewById(R.id.rl_account_container);
        // Casts mContext to Activity, so this click works only when the controller was built with
        // an Activity context.
        mAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) mContext;
                if (AccountManager.getInstance().isLogin()) {
                    activity.startActivityForResult(new Intent(activity, AccountCenterActivity.class), REQUEST_CODE_ACCOUNT);
                } else {
                    activity.startActivityForResult(new Intent(activity, LoginAccountActivity.class), REQUEST_CODE_LOGIN);
                }

            }
        });
        mTvAccountName = (TextView)mRootView.findViewById(R.id.tv_account_name);

        // Fills the header at once so it is not blank before the first onStart.
        refreshAccountUi();
    }

    private View mAccountBtn;
    private View.OnClickListener mListener;

    private void setListeners()
    {
        // Dismissing the banner stores a canceled flag. loadWebViewIfAllowed honours this flag
        // until loadData sees a new advertisement version and resets it.
        mCloseAddBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_CANCELED", true);
                mAdvertiseLayout.setVisibility(View.GONE);
                clearWebViewCache();
            }
        });

        // One listener is shared by every row and finds the row by the string id stored as the
        // button tag. Adding a menu entry therefore needs both an entry in refreshListData and a
        // branch here. Every branch casts mContext to MainActivity.
        mListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    final int resString = (int) tag;
                    if (R.string.sidebar_page_store_item == resString)
                    {
                        ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarStore");
                        ((MainActivity)mContext).gotoWebViewActivity(ProductRelatedInfo.STORE_URL, Utility.getResString(resString));

                    } else if (R.string.sidebar_page_deals_new_item == resString) {
                        ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarDealsNew");
                        ((MainActivity)mContext).gotoWebViewActivity("", Utility.getResString(resString));

                    } else if (R.string.sidebar_page_product_warranty_registration_item == resString)
                    {
                        // register
                        ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarProductRegistration");
                        ((MainActivity)mContext).gotoWebViewActivity(ProductRelatedInfo.PRODUCT_REGISTRATION_URL, Utility.getResString(resString));

                    } else if (R.string.sidebar_page_about_item == resString)
                    {
                        ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarAbout");
                        ((MainActivity)mContext).gotoAboutActivity();

                    } else if (R.string.sidebar_page_settings_item == resString)
                    {
                        ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarSettings");
                        ((MainActivity)mContext).gotoSettingsActivity();

                    } else if (R.string.settings_help_support_centre_item_label == resString || R.string.common_view_help == resString)
                    {
                        ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarSupportCenter");
                        // Both help labels open the support centre, with the label text passed as
                        // its title.
                        MainActivity mainActivity = ((MainActivity) mContext);
                        Intent intent = new Intent(mainActivity, SupportCentreActivity.class);
                        intent.putExtra("TITLE_NAME", Utility.getResString(resString));
                        mainActivity.startActivity(intent);
                    }
                }

            }
        };

        // The banner height is derived from its width once the first layout has measured it.
        ViewTreeObserver vto = mAdvertiseLayout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout()
            {
                int dlWith = mAdvertiseLayout.getMeasuredWidth();
                // A zero width means measuring has not happened yet; the listener stays registered
                // and tries again on the next layout pass.
                if (0 == dlWith)
                {
                    return;
                }

                // Removed before changing the layout params, because setLayoutParams triggers
                // another layout that would otherwise call this again.
                mAdvertiseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Keeps a 544:350 width-to-height ratio with integer arithmetic; a 1080 px width
                // gives 378000 / 544 = 694 px.
                int tempHeight = dlWith * 350/544;

                ViewGroup.LayoutParams layoutParams = mAdvertiseLayout.getLayoutParams();
                layoutParams.height = tempHeight;
                mAdvertiseLayout.setLayoutParams(layoutParams);
            }
        };
        vto.addOnGlobalLayoutListener(listener);
    }

    /**
     * Only Reolink clients refresh the account or handle the banner. The account refresh is
     * asynchronous and rebuilds the menu on success. The advertisement part runs straight away:
     * new launch data is written to shared preferences, and then loadWebViewIfAllowed decides from
     * the stored values.
     */
    public void loadData()
    {
        if (! AppClient.getIsReolinkClient()) {
            return;
        }

        // A failed refresh leaves the header and list unchanged.
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    refreshAccountUi();
                    refreshListData();
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }

        SliderAdvertiseBean sliderAdvertiseResult = RequestDataOnLaunchManager.getInstance().getSliderAdvertiseResult();

        // Without launch data, the decision falls back to whatever an earlier run stored.
        if (null == sliderAdvertiseResult || null == sliderAdvertiseResult.getUrl() || 0 == sliderAdvertiseResult.getUrl().size())
        {
            loadWebViewIfAllowed();
            return;
        }

        // A version that differs from the stored one counts as a new advertisement. The user's
        // earlier dismissal is cleared, and the URL, show flag and time window are all stored
        // again. The URL comes from getLoadUrl, which picks the entry for the current language.
        String cacheAdvertiseVersion = (String) Utility.getShareFileData(mContext, "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER", "0");
        if (!cacheAdvertiseVersion.equals(sliderAdvertiseResult.getVersion()))
        {
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_CANCELED", false);
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER", sliderAdvertiseResult.getVersion());
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_URL", getLoadUrl());
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", sliderAdvertiseResult.isShow());
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", sliderAdvertiseResult.getStartTime());
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", sliderAdvertiseResult.getEndTime());
        }

        // Even for an unchanged version, the show flag and times are synced field by field below,
        // so a change to them takes effect without a new version.
        boolean cacheAdvertiseIsShow = (boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", true);
        Long cacheAdvertiseStartTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", (long)0);
        Long cacheAdvertiseEndTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", (long)0);

        if (cacheAdvertiseIsShow != sliderAdvertiseResult.isShow())
        {
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", sliderAdvertiseResult.isShow());
        }

        // A missing start or end time is stored as 0, which loadWebViewIfAllowed treats as no
        // bound.
        if (null == sliderAdvertiseResult.getStartTime())
        {
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", (long)0);

        }else if (!cacheAdvertiseStartTime.equals(sliderAdvertiseResult.getStartTime()))
        {
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", sliderAdvertiseResult.getStartTime());
        }

        if (null == sliderAdvertiseResult.getEndTime())
        {
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", (long)0);

        }else if (!cacheAdvertiseEndTime.equals(sliderAdvertiseResult.getEndTime()))
        {
            Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", sliderAdvertiseResult.getEndTime());
        }

        loadWebViewIfAllowed();
    }

    /**
     * Reads only the stored values, not the launch data. When both times are 0, the banner needs
     * the show flag, no dismissal and a non-empty URL. When either time is set, the show flag is
     * not consulted and the current time must fall within the nonzero bounds. Example: start 1000,
     * end 2000 and now 2500 hides the banner; start 0, end 2000 and now 1500 loads it.
     */
    private void loadWebViewIfAllowed()
    {
        String tempUrl = getLoadUrl();
        if (null == mAdvertiseWebView)
        {
            Log.e(this.getClass().getName(), "(loadData) --- " + "mAdvertiseWebView is null");
            return;
        }

        // The defaults are not canceled, not shown and times 0, so with nothing stored the banner
        // stays hidden.
        boolean isCanceledByUser = (boolean) Utility.getShareFileData(mContext, "SHARE_FILE_KEY_SLIDER_IS_CANCELED", false);
        boolean isShow = (boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", false);
        Long startTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", (long)0);
        Long endTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", (long)0);

        if (startTime == 0 && endTime == 0)
        {
            if (isCanceledByUser || !isShow || TextUtils.isEmpty(tempUrl))
            {
                Log.d(TAG, "loadWebViewIfAllowed: "+ Calendar.getInstance().getTimeInMillis());
                hideWebView();
                return;
            }

        }else
        {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (isCanceledByUser || TextUtils.isEmpty(tempUrl))
            {
                hideWebView();
                return;
            }

            if (0 != startTime && currentTime < startTime)
            {
                hideWebView();
                return;
            }

            if (0 != endTime && currentTime > endTime)
            {
                hideWebView();
                return;
            }
        }

        // A failed load may have left the cache mode at LOAD_CACHE_ONLY, so it is reset from the
        // current network state before loading.
        resetCacheMode();
        loadWebViewDirectly(tempUrl);
    }

    /**
     * Hides the banner and clears the WebView cache, including its disk files.
     */
    private void hideWebView()
    {
        mAdvertiseLayout.setVisibility(View.GONE);
        clearWebViewCache();
    }

    private void loadWebViewDirectly(String urlAddress)
    {
        if (null == urlAddress)
        {
            Log.e(this.getClass().getName(), "(loadWebViewDirectly) --- " + "url is null");
            return;
        }

        // Cleared before each load so that an error from an earlier attempt does not keep the
        // banner hidden.
        mIsLoadError = false;
        mAdvertiseWebView.loadUrl(urlAddress);
    }

    /**
     * Looks up the icon view on each call. When signed in, it shows the display name and loads the
     * account icon asynchronously through ImageLoader; when signed out, it shows the default icon
     * and the not-logged-in text.
     */
    public void refreshAccountUi() {
        ImageView imIcon = (ImageView) mRootView.findViewById(R.id.im_account_icon);
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLogin()) {
            mTvAccountName.setText(accountManager.getDisplayName());
            ImageLoader.getInstance().displayImage(AccountManager.getInstance().getAccountIcon(),
                    imIcon, AccountDetailFragment.IMAGE_OPTION, null);
        } else {
            imIcon.setImageResource(R.drawable.account_icon);
            mTvAccountName.setText(Utility.getResString(R.string.sidebar_page_account_not_login));
        }
    }

    /**
     * Rebuilds the header and menu on each call, so changes in login state since the last call
     * appear.
     */
    public void onStart() {
        refreshAccountUi();
        refreshListData();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            System.out.println("----------------------shouldOverrideUrlLoading url: " + url);
            boolean result = false;

            if (null != url)
            {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("WebViewActivity_URL_KEY", url);
                intent.putExtra("WebViewActivity_TITLE_KEY", "");
                mContext.startActivity(intent);
                result = true;
            }
            else
            {
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Only the advertisement URL counts, and the comparison is exact, so a page that ends
            // at a different URL does not reveal the banner.
            String panelUrl = getLoadUrl();
            if(panelUrl.equals(url)){
                if(!mIsLoadError){
                    mAdvertiseLayout.setVisibility(View.VISIBLE);
                    Log.d(this.getClass().getName(), "fortest (onPageFinished) --- ");
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String panelUrl = getLoadUrl();
            if(panelUrl.equals(failingUrl)){
                Log.d(this.getClass().getName(), "fortest (onReceivedError) --- errorCode = " + errorCode);
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if(view.getSettings().getCacheMode()!=WebSettings.LOAD_CACHE_ONLY){
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getLoadUrl());
                }
            }
        }

        @TargetApi(21)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if(getLoadUrl().equals(request.getUrl().toString())) {
                Log.d(this.getClass().getName(), "fortest (onReceivedHttpError) --- " + "LOLLIPOP" + errorResponse.getStatusCode());

                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if(view.getSettings().getCacheMode()!=WebSettings.LOAD_CACHE_ONLY){
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getLoadUrl());
                }
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if(getLoadUrl().equals(request.getUrl().toString())) {
                Log.d(this.getClass().getName(), "fortest (onReceivedError) ---" + "Build.VERSION_CODES.M " + error.getErrorCode());

                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if(view.getSettings().getCacheMode()!=WebSettings.LOAD_CACHE_ONLY){
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getLoadUrl());
                }
            }
        }
    }

    /**
     * Called at setup and before each normal load, so it also undoes the LOAD_CACHE_ONLY mode set
     * by an error retry.
     */
    private void resetCacheMode() {
        // let WebView use cache data when without network
        if(Utility.isNetworkAvailable(mContext)){
            mAdvertiseWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            mAdvertiseWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Starts from the stored URL. When launch data has a URL map, the map wins: it takes the entry
     * for Utility.getCurrentLanguage, or else the en-us entry. The result is null when the map has
     * neither key, and empty when nothing was stored and no launch data exists.
     */
    private String getLoadUrl()
    {
        String tempUrl = (String) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_URL", "");
        SliderAdvertiseBean sliderAdvertiseResult = RequestDataOnLaunchManager.getInstance().getSliderAdvertiseResult();
        if (null != sliderAdvertiseResult && null != sliderAdvertiseResult.getUrl() && 0 != sliderAdvertiseResult.getUrl().size())
        {
            Map<String, String> urlMap = sliderAdvertiseResult.getUrl();
            String country = Utility.getCurrentLanguage();
            tempUrl = urlMap.get(country);

            if (null == tempUrl || TextUtils.isEmpty(tempUrl))
            {
                tempUrl = urlMap.get("en-us");
            }

        }
        else
        {
            Log.e(this.getClass().getName(), "(getLoadUrl) ---" + "null == sliderAdvertiseResult || null == sliderAdvertiseResult.getUrl() || 0 == sliderAdvertiseResult.getUrl().size()");
        }

        return tempUrl;
    }

    public void clearWebViewCache()
    {
        // Passing true clears the disk cache as well as memory.
        mAdvertiseWebView.clearCache(true);

    }

    private String getThisWebViewCachePath()
    {
        return mContext.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
    }

    /**
     * Deletes recursively: a directory's children go first, because File.delete removes only empty
     * directories, and the final delete then removes the file or the emptied directory. A missing
     * path is only logged.
     */
    public void deleteFile(File deleteFile)
    {
        Log.i(TAG, "delete file path=" + deleteFile.getAbsolutePath());

        if (deleteFile.exists())
        {
            if (deleteFile.isFile())
            {
                deleteFile.delete();
            }
            else if (deleteFile.isDirectory())
            {
                File files[] = deleteFile.listFiles();

                for (int i = 0; i < files.length; i++)
                {
                    this.deleteFile(files[i]);
                }
            }
            deleteFile.delete();
        }
        else
        {
            Log.e(TAG, "delete file no exists " + deleteFile.getAbsolutePath());
        }
    }

    /**
     * Binds rows by position from the three parallel lists. getItemCount follows mDatas, so
     * mImageDatas must have the same length.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>
    {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    mContext).inflate(R.layout.nav_list_item, parent,
                    false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position)
        {
            // setText with an int treats it as a string resource id, and the same id becomes the
            // tag that mListener dispatches on.
            holder.tv.setText(mDatas.get(position));
            holder.tv.setTag(mDatas.get(position));
            holder.im.setImageResource(mImageDatas.get(position));
            // The listener goes on the same button that carries the tag, since mListener reads the
            // tag from the view it receives.
            holder.tv.setOnClickListener(mListener);
            // Evaluated on every bind because holders are recycled, so a reused row must have the
            // icon hidden again.
            holder.editImg.setVisibility(mShowEditItems.contains(position) ?  View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount()
        {
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            private final View containter;
            private final Button tv;
            private final ImageView im;
            private ImageView editImg;

            public MyViewHolder(View view)
            {
                super(view);
                containter = view.findViewById(R.id.ll_container);
                tv = (Button) view.findViewById(R.id.id_text_view);
                im = (ImageView) view.findViewById(R.id.id_img_view);
                editImg = (ImageView) view.findViewById(R.id.edit_img);
            }
        }
    }

}
