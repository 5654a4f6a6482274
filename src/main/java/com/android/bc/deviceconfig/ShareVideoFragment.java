/*
 * Hosts a BridgeWebView page for submitting or sharing the video whose file path arrives under
 * SHARE_PATH. setupChildViews branches on the "usage" argument. For "check" it only loads a check
 * page. Any other value builds a submission URL from the account's name, email and icon, tags the
 * user agent, turns off app cache, sends a cookie header and registers three page handlers. Those
 * handlers upload the video info and return the response, go back, or open the system share
 * chooser. Back steps through web history first, and hiding the screen wipes all WebStorage data.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.shareVideo.UploadVideoInfoRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareVideoFragment extends BCFragment implements View.OnClickListener{

    /**
     * Argument key for the file-system path of the video; both the upload request and the share
     * intent read it.
     */
    public static final String SHARE_PATH = "SHARE_PATH";

    private static final String URL = "https://www.develop.vendor.example/submit-videos/";

    private BCNavigationBar mNav;
    private BridgeWebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_video_fragment, container,false);
    }

    @Override
    public boolean onBackPressed() {
        // While the web view has history, back only steps within it, so leaving takes one press
        // per visited page plus one.
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            backToLastFragment();
        }
        return true;
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // deleteAllData clears JavaScript storage for every origin in the app's web views, not
        // just this page.
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The web view is configured before the navigation bar; both rely on getView(), which is
        // already set when onViewCreated runs.
        setupChildViews();
        initNavigator();
    }

    @Override
    public void onClick(View v) {
    }

    private void initNavigator(){
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNav.hideRightTv();
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        mNav.getLeftButton().setOnClickListener(this);
        mNav.setTitle("Share Video");
    }


    protected void setupChildViews(){

        webView = (BridgeWebView) getView().findViewById(R.id.webView);
        // The "usage" argument must be present, because equals is called on the stored value.
        if(getArguments().get("usage").equals("check")){
            webView.loadUrl("https://www.develop.vendor.example/check.php");
        }else{
            String userAgent = webView.getSettings().getUserAgentString();
            // The marker is appended to the web view's default user agent rather than replacing
            // it.
            webView.getSettings().setUserAgentString(userAgent + "; RCloud/Android");
            AccountManager account = AccountManager.getInstance();
            // Every value passes through Uri.encode, so for example "Ann Lee" becomes "Ann%20Lee".
            // A null email becomes an empty parameter instead of failing.
            String sUrl = "https://www.develop.vendor.example/submit-videos/?name=" + Uri.encode(account.getDisplayName()) +
                    "&email=" + Uri.encode(account.getEmail() == null ? "" : account.getEmail().getAddress()) +
                    "&image=" + Uri.encode(account.getAccountIcon()) +
                    "&productName" + "=argus&from=Android";
            webView.getSettings().setAppCacheEnabled(false);
            String cookieString = "reolink_internal_staff=yes";
            Map<String, String> cookies = new HashMap<>();
            // Passed to loadUrl as an extra HTTP header, so the cookie accompanies this initial
            // request only.
            cookies.put("Cookie", cookieString);
            webView.loadUrl(sUrl,cookies);

            registerOnReceiveMessage();
        }


    }

    private void registerOnReceiveMessage(){
        webView.registerHandler("getSubmitVideo", new BridgeHandler() {


            @Override
            public void handler(String data, final CallBackFunction function) {
                Log.d("aaaa", "handler: ");
                // Page calls that arrive after the fragment is detached are ignored, and no
                // callback is made.
                if (!isDetached()) {

                    // The upload request is built from the SHARE_PATH argument and runs
                    // asynchronously; its delegate answers the page.
                    UploadVideoInfoRequest request = new UploadVideoInfoRequest((String) getArguments().get(SHARE_PATH));
                    request.setDelegate(new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String responseStr) {
                            // The page always receives a JSON object with a single "data" field.
                            // It holds the raw response on success and an empty string on reject,
                            // so error code and message never reach the page.
                            JSONObject data = new JSONObject();
                            try {
                                Log.d("aaaa", "onConfirm: " + responseStr);
                                data.put("data",responseStr);
                                function.onCallBack(data.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onReject(int errorCode, String message) {
                            JSONObject data = new JSONObject();
                            try {
                                Log.d("aaaa", "onReject: ");
                                data.put("data","");
                                function.onCallBack(data.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    request.sendRequestAsync();
                }

            }
        });



        // Ignores the data from the page, never calls back, and only leaves the fragment.
        webView.registerHandler("giveUpSubmitVideo", new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("aaaa", "giveUpSubmitVideo: ");
                if (!isDetached()) {

                    backToLastFragment();
                }


            }
        });

        webView.registerHandler("shareToOthers", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.d("aaaa", "shareToOthers: ");

                if (!isDetached()) {

                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);
                    share_intent.setType("video/*");
                    Uri videoUri = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        videoUri = FileProvider.getUriForFile(getActivity(), "com.mcu.farmcamtwo.fileProvider", new File((String) getArguments().get(SHARE_PATH)));
                    }else{
                        videoUri = Uri.fromFile(new File((String) getArguments().get(SHARE_PATH)));
                    }
                    share_intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // A chooser always appears with the given title, even when a single app can
                    // handle the send.
                    getActivity().startActivity(Intent.createChooser(share_intent, "Share to"));
                }
            }
        });
    }
}
