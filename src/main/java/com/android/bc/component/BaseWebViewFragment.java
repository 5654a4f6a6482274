/*
 * Hosts a WebView in a fragment, together with a navigation bar, a progress bar and a refresh
 * panel that appears when the main page fails to load. Callers may set the URL and title before
 * the views exist: loadWebViewWithURL and setWebViewTitle queue them in fields, and findViews, run
 * from onActivityCreated, applies them once the views are found. The WebViewClient shows and hides
 * the progress bar and the refresh panel. On a 500 response, or a host lookup or timeout failure
 * of the tracked URL, it records the failed URL, loads about:blank and shows the refresh panel,
 * whose button retries that URL. File inputs on the page open a chooser through
 * startActivityForResult, and the callback is held in a field until onActivityResult answers it.
 */
package com.android.bc.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.bc.R;

public class BaseWebViewFragment extends BCFragment {

    private static final String TAG = "BaseWebViewFragment";

    /**
     * Request codes that route onActivityResult to the single-Uri callback (5173) or the Uri-array
     * callback (5174); the two values must differ.
     */
    public static final  int    FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5_ABOVE   = 5174;
    public static final  int    FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_4         = 5173;
    public static final  String WEB_URL_KEY                                    = "WebViewActivity_URL_KEY";
    public static final  String WEB_TITLE_KEY                                  = "WebViewActivity_TITLE_KEY";

    /**
     * Pending chooser callbacks: set when a chooser opens and nulled once answered, so each
     * callback receives at most one value.
     */
    private ValueCallback<Uri>    mUploadMessageAndroid4;
    private ValueCallback<Uri[]>  mUploadMessageAndroid5Above;
    private BCNavigationBar       mNavigationBar;
    private WebView               mWebView;
    private ProgressBar           mWebProgressBar;
    private WebViewCloseListener  mWebViewCloseListener;

    private View mRefreshLayout;

    /**
     * Last URL actually handed to the WebView; both error handlers compare the failing request
     * against it, so failures of other requests, such as images or scripts, do not trigger the
     * refresh panel.
     */
    private String mUrl            = "";
    /**
     * Serves two roles: a URL queued before the WebView exists, and the failed URL that the
     * refresh button retries.
     */
    private String mNeedLoadURL;
    private String mNeedLoadTitle;

    /**
     * Read only inside findViews, so changing it after the views are created has no effect.
     */
    private boolean mIsShowZoomController = true;

    public interface WebViewCloseListener {
        public void onWebViewClose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View webViewFragment = inflater.inflate(R.layout.base_web_view_fragment,
                container, false);
        return webViewFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Always reports the press as handled. With history, it steps back one page; with no history,
     * or before the WebView exists, it only notifies the close listener, if one is set.
     */
    @Override
    public boolean onBackPressed() {
        if(mWebView == null) {
            if(mWebViewCloseListener != null) {
                mWebViewCloseListener.onWebViewClose();
            }
        } else {
            if(mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if(mWebViewCloseListener != null) {
                    mWebViewCloseListener.onWebViewClose();
                }
            }
        }
        return true;
    }

    private void findViews() {
        // CookieManager is a process-wide singleton, so this enables cookies for every WebView in
        // the app, not just this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        mWebProgressBar = (ProgressBar) this.getView().findViewById(R.id.web_progress);

        mRefreshLayout = this.getView().findViewById(R.id.refresh_layout);
        mWebView       = (WebView) this.getView().findViewById(R.id.web_view);

        // Replaces the whole default user-agent string rather than appending to it.
        mWebView.getSettings().setUserAgentString("mobile-android");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(mIsShowZoomController);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // about:blank is loaded as the error placeholder; its start must not hide the
                // refresh panel that the error handler has just shown.
                if (!"about:blank".equals(url)) {
                    mRefreshLayout.setVisibility(View.GONE);
                }
                mWebProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebProgressBar.setVisibility(View.GONE);
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse
                    errorResponse) {
                // Only an exact string match with mUrl is handled; any other request URL is
                // ignored.
                if (mUrl != null && mUrl.equals(request.getUrl().toString())) {
                    super.onReceivedHttpError(view, request, errorResponse);

                    int code = errorResponse.getStatusCode();

                    Log.e(TAG, "(onReceivedHttpError) --- code: " + code);

                    if (500 == code) {
                        // Keeps the placeholder from overwriting the stored retry URL; if the view
                        // already shows about:blank, the earlier value is kept.
                        if (!view.getUrl().equals("about:blank")) {
                            mNeedLoadURL = view.getUrl();
                            Log.e(TAG, "(onReceivedError) --- " + mNeedLoadURL);
                        }

                        // Loading the placeholder fires onPageStarted for about:blank, which
                        // leaves the refresh panel visible and shows the progress bar. The next
                        // lines then show the panel and hide the bar, so this order matters.
                        mWebView.loadUrl("about:blank");
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mWebProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (mUrl != null && mUrl.equals(request.getUrl().toString())) {
                    super.onReceivedError(view, request, error);

                    int code = error.getErrorCode();

                    Log.e(TAG, "(onReceivedError) --- code: " + error.getErrorCode() + " description: " + error
                            .getDescription());

                    //Error: [-2: ERROR_HOST_LOOKUP], [-8: ERROR_TIMEOUT]
                    if (-2 == code || -8 == code) {
                        // Other error codes fall through, leaving whatever the WebView shows for
                        // the failure.
                        if (!view.getUrl().equals("about:blank")) {
                            mNeedLoadURL = view.getUrl();
                            Log.e(TAG, "(onReceivedError) --- " + mNeedLoadURL);
                        }

                        mWebView.loadUrl("about:blank");
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mWebProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mWebProgressBar.setProgress(newProgress);
            }

            // For Android 4.1+
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Carries no @Override; the single Uri it asks for is delivered in
                // onActivityResult under code 5173.
                Log.d(getClass().getName(), " (openFileChooser) --- ");

                try {
                    mUploadMessageAndroid4 = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_4);
                } catch (Exception e) {
                }
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d(getClass().getName(), " (onShowFileChooser) --- ");

                // Double check that we don't have any existing callbacks
                if (mUploadMessageAndroid5Above != null) {
                    // Answering null ends the earlier request, so the page is not left waiting on
                    // a callback that would otherwise be dropped.
                    mUploadMessageAndroid5Above.onReceiveValue(null);
                    mUploadMessageAndroid5Above = null;
                }
                mUploadMessageAndroid5Above = filePathCallback;

                // Below Lollipop, no chooser is started yet true is returned, so the stored
                // callback stays pending.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5_ABOVE);
                    } catch (ActivityNotFoundException e) {
                        // Returning false tells the WebView no chooser was shown; clearing the
                        // field stops a later call from answering this callback.
                        mUploadMessageAndroid5Above = null;
                        return false;
                    }
                }
                return true;
            }
        });

        mNavigationBar = (BCNavigationBar) this.getView().findViewById(R.id.navigation_bar);
        mNavigationBar.getRightButton().setVisibility(View.GONE);

        mNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebViewCloseListener != null) {
                    mWebViewCloseListener.onWebViewClose();
                }
            }
        });

        // The refresh button may be absent from the layout, hence the null check.
        View button = this.getView().findViewById(R.id.refresh_button);
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the recorded failed URL when there is one, otherwise reloads the
                    // current page. For example, after a timeout on the page, mNeedLoadURL holds
                    // that page, not about:blank.
                    if (mNeedLoadURL != null) {
                        loadWebViewWithURL(mNeedLoadURL);
                    } else {
                        mWebView.reload();
                    }
                }
            });
        }

        // Applies a URL and title queued by callers before the views existed.
        if (mNeedLoadURL != null) {
            loadWebViewWithURL(mNeedLoadURL);
        }

        if (mNeedLoadTitle != null) {
            setWebViewTitle(mNeedLoadTitle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(this.getClass().getName(), "fortest (onActivityResult) --- ");

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_4) {
            if (null == mUploadMessageAndroid4)
                return;
            // A cancelled picker or an intent without data yields null; for example,
            // RESULT_CANCELED makes the page's input receive null.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            mUploadMessageAndroid4.onReceiveValue(result);
            mUploadMessageAndroid4 = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5_ABOVE) {
            if (null == mUploadMessageAndroid5Above)
                return;
            // parseResult turns the result code and intent into a Uri array, or null when nothing
            // was picked.
            parseResultCode5(mUploadMessageAndroid5Above, resultCode, intent);
            mUploadMessageAndroid5Above = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void parseResultCode5(ValueCallback<Uri[]> uploadMessage5, int resultCode, Intent intent) {
        uploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
    }

    public void loadWebViewWithURL(String url) {
        // Null or empty URLs are ignored and leave any queued URL in place.
        if (url == null || url.isEmpty()) {
            return;
        }

        if (mWebView != null) {
            mWebView.loadUrl(url);

            // mUrl changes only when a load is actually issued, so error filtering follows the
            // newest requested page; clearing mNeedLoadURL drops any queued or failed URL.
            mUrl = url;
            mNeedLoadURL = null;
        } else {
            mNeedLoadURL = url;
        }
    }

    /**
     * Before the navigation bar is found, the title is queued and applied at the end of findViews;
     * otherwise it is set at once.
     */
    public void setWebViewTitle(String title) {
        if(mNavigationBar != null) {
            mNavigationBar.setTitle(title);

            mNeedLoadTitle = null;
        } else {
            mNeedLoadTitle = title;
        }
    }

    public void setWebViewCloseListener(WebViewCloseListener webViewCloseListener) {
        this.mWebViewCloseListener = webViewCloseListener;
    }

    /**
     * Takes effect only if called before the views are created, because findViews reads the flag
     * once.
     */
    public void setWebViewDisplayZoomControls(boolean b) {
        mIsShowZoomController = b;
    }
}
