/*
 * Signs the user in by email and password, Facebook or Google; each path ends in a token request
 * whose reply goes to a TokenDelegate tagged with the login type. On success the delegate stores
 * the token and type in AccountManager and refreshes the account, then either finishes the
 * activity or opens VerifyFragment when the email is not verified. Google and Facebook sign-in run
 * in external activities; onActivityResult sends RC_SIGN_IN results to the Google handler and all
 * others to the Facebook CallbackManager. Pending requests are cancelled when the fragment becomes
 * invisible, and RegisterFragment's callback logs in with newly registered credentials.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.FBTokenRequest;
import com.android.bc.URLRequest.account.GoogleTokenRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.Arrays;

public class LoginAccountFragment extends BCFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    private View mContainerBottom;
    private CommonEditText mEdtPassword;
    private CommonEditText mEdtEmail;
    private LoadingButton mLoginBtn;
    private View mTvTitle;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from results
     * meant for the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 1992;
    /**
     * Created in onViewCreated; it must exist before onActivityResult forwards any non-Google
     * result to it.
     */
    private CallbackManager callbackManager;

    /**
     * The latest request of each kind is kept so onFragmentInVisible can cancel it; starting a new
     * request of the same kind replaces the reference.
     */
    private PasswordTokenRequest passwordTokenRequest;
    private GoogleTokenRequest googleTokenRequest;
    private FBTokenRequest fbTokenRequest;

    /**
     * One third of the display height, used as the keyboard threshold; for example, a 1920 px
     * display gives 640.
     */
    private int keyHeight;
    private View mProgress;
    private BindDeviceListManager deviceQueryManager;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        view.addOnLayoutChangeListener(this);

        mLoginBtn = view.findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);
        view.findViewById(R.id.btn_login_fb).setOnClickListener(this);
        view.findViewById(R.id.btn_login_google).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.im_back).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_password).setOnClickListener(this);

        mTvTitle = view.findViewById(R.id.login_tv_title);

        // Prefills the email saved by the last successful password login, which
        // TokenDelegate.onConfirm writes under the same key.
        String userName = (String) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", "");
        mEdtEmail = view.findViewById(R.id.login_edit_username);
        if (TextUtils.isEmpty(userName)) {
            mEdtEmail.setHint(R.string.account_center_account_login_account_placeholder);
        } else {
            mEdtEmail.setText(userName);
        }
        mEdtPassword = view.findViewById(R.id.login_edit_password);
        mEdtPassword.setRightButtonType(0);
        mEdtPassword.setLeftImage(R.drawable.edt_password);
        mEdtPassword.setHint(R.string.common_password_password_description);

        mContainerBottom = view.findViewById(R.id.rl_container_bottom);
        // Driven by the third_login boolean resource; INVISIBLE rather than GONE keeps the area's
        // space in the layout.
        mContainerBottom.setVisibility(Utility.getResBoolean(R.bool.third_login) ? View.VISIBLE : View.INVISIBLE);
        mProgress = view.findViewById(R.id.im_progress_title);
        // The device-login tip is shown only when the caller passes IS_FROM_DEVICE_CONFIG as true;
        // a missing argument bundle hides it.
        if (getArguments() != null && getArguments().getBoolean("IS_FROM_DEVICE_CONFIG")) {
            view.findViewById(R.id.tv_tip_login_device).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tv_tip_login_device).setVisibility(View.GONE);
        }

        // On a phone FacebookInitProvider starts the SDK with the app id of the manifest before
        // any screen; where it did not run, the SDK is started here with the same id.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(getContext().getApplicationContext());
        }
        // Registering fbCallback with the shared LoginManager routes results of
        // logInWithReadPermissions, delivered through onActivityResult, to fbCallback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, fbCallback);

        try {
            // Asks for a server auth code for the configured client id plus email and an extra
            // Drive scope; the auth code is what getTokenByGoogle sends. If building fails, the
            // client stays null and the Google button does nothing.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestServerAuthCode(Utility.getResString(R.string.google_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        } catch (Exception e) {
            Log.d("google", "onViewCreated: " + e);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (googleTokenRequest != null) {
            googleTokenRequest.cancelTask();
        }
        if (fbTokenRequest != null) {
            fbTokenRequest.cancelTask();
        }
        if (passwordTokenRequest != null) {
            passwordTokenRequest.cancelTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and its status code is
     * shown as a readable string instead of starting a token request.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String authCode = account.getServerAuthCode();
            getTokenByGoogle(authCode);
        } catch (ApiException e) {
            Utility.showToast(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
        }
    }

    @Override
    public void onClick(View v) {
        // Clears both error hints before handling any click so errors from an earlier attempt do
        // not linger.
        mEdtPassword.HideErrorHint();
        mEdtEmail.HideErrorHint();
        switch (v.getId()) {
            case R.id.im_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.btn_login:
                hideSoftInput();
                // The email is trimmed, but the password is sent exactly as typed. Only an empty
                // email is rejected here, and the button spinner runs until TokenDelegate(0) stops
                // it.
                String email = mEdtEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    mEdtEmail.setErrorHint(R.string.common_mailbox_can_not_be_blank);
                } else {
                    passwordTokenRequest = new PasswordTokenRequest(email, mEdtPassword.getText().toString(), new TokenDelegate(0));
                    passwordTokenRequest.sendRequestAsync();
                    mLoginBtn.showLoading();
                }
                break;
            case R.id.btn_register:
                // After a successful registration the callback copies the account into the email
                // field and, when both values are non-empty, logs in with
                // TokenAfterRegisterDelegate so the verify screen opens on top of the register
                // fragment.
                final RegisterFragment registerFragment = new RegisterFragment();
                registerFragment.setCallback(new RegisterFragment.RegisterCallback() {
                    @Override
                    public void doLogin(String account, String password) {
                        mEdtEmail.setText(account);
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                            new PasswordTokenRequest(account, password, new TokenAfterRegisterDelegate(registerFragment)).sendRequestAsync();
                        }
                    }
                });
                goToSubFragment(registerFragment);
                break;
            case R.id.tv_forget_password:
                goToSubFragment(new ForgetPasswordFragment());
                break;
            case R.id.btn_login_fb:
                // A Facebook token already held by AccountManager skips the Facebook dialog;
                // otherwise the dialog's result reaches fbCallback through callbackManager.
                String token = AccountManager.getInstance().getFacebookToken();
                if (token != null) {
                    getTokenByFacebook(token);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                }
                break;
            case R.id.btn_login_google:
                if (mGoogleSignInClient != null) {
                    // The sign-in intent's result comes back to onActivityResult under RC_SIGN_IN.
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // When an email is already filled in, focus moves to the password after 100 ms.
        if (!TextUtils.isEmpty(mEdtEmail.getText())) {
            UIHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEdtPassword.requestFocus();
                }
            }, 100);
        }
    }

    // Hides the title and third-party login area while the soft keyboard is shown.
    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // The check is posted so it runs after layout. Example with keyHeight 640: a bottom
        // shrinking from 1800 to 1000 (drop of 800) hides the views, and growing back shows them;
        // a zero bottom, as on first layout, is ignored.
        v.post(new Runnable() {
            @Override
            public void run() {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    mContainerBottom.setVisibility(View.GONE);
                    mTvTitle.setVisibility(View.GONE);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    mContainerBottom.setVisibility(View.VISIBLE);
                    mTvTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles the Facebook dialog result: success sends its access token to the server, while
     * cancel and error only show a toast.
     */
    FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            getTokenByFacebook(accessToken.getToken());
        }

        @Override
        public void onCancel() {
            Utility.showToast(R.string.account_center_account_login_failed);
        }

        @Override
        public void onError(FacebookException error) {
            Utility.showToast(error.toString());
        }
    };

    /**
     * Third-party logins show the rotating title progress instead of the login button spinner;
     * TokenDelegate(2) clears it when the reply arrives.
     */
    private void getTokenByFacebook(String token) {
        fbTokenRequest = new FBTokenRequest(token, new TokenDelegate(2));
        fbTokenRequest.sendRequestAsync();
        mProgress.setVisibility(View.VISIBLE);
        mProgress.startAnimation(Utility.getRotateProgressAnimation());
    }

    /**
     * Sends the Google server auth code; TokenDelegate(1) clears the progress started here.
     */
    private void getTokenByGoogle(String token) {
        googleTokenRequest = new GoogleTokenRequest(token, new TokenDelegate(1));
        googleTokenRequest.sendRequestAsync();
        mProgress.setVisibility(View.VISIBLE);
        mProgress.startAnimation(Utility.getRotateProgressAnimation());
    }

    /**
     * Receives the server reply for one login attempt; type selects which progress indicator to
     * stop and how errors are reported.
     */
    private class TokenDelegate implements BaseRequest.Delegate {
        // 0: email and password, 1: Google, 2: Facebook
        private int type;

        private TokenDelegate(int type) {
            this.type = type;
        }

        @Override
        public void onConfirm(String response) {
            // The cached cloud bean is cleared before the new token is stored, so data from a
            // previous account is not reused.
            AccountManager.getInstance().setCloudBean(null);
            if (type == 0) {
                mLoginBtn.stopLoading();
            } else {
                mProgress.clearAnimation();
                mProgress.setVisibility(View.GONE);
            }
            Gson gson = new Gson();
            // The JSON response is parsed into a TokenBean and stored with the login type, using
            // the same 0/1/2 codes as this delegate.
            AccountManager.TokenBean tokenBean = gson.fromJson(response, AccountManager.TokenBean.class);
            AccountManager.getInstance().setToken(tokenBean);
            AccountManager.getInstance().setType(type);
            if (type == 0) {
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", mEdtEmail.getText().toString());
            }
            // loginSuccess runs only after the account refresh succeeds and only while the
            // fragment still has an activity; a failed refresh leaves the screen as it is.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    if (getActivity() != null) {
                        loginSuccess();
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }

        @Override
        public void onReject(int errorCode, String errorMessage) {
            // Every rejection first calls backToLastFragment, then reports the error according to
            // the login type.
            backToLastFragment();
            if (type == 0) {
                mLoginBtn.stopLoading();
                // Each listed server code maps to a field hint or toast; 12309 shows the server's
                // own message, and any other code shows a generic failure toast.
                if (errorCode == 20480) {
                    mEdtEmail.setErrorHint(R.string.common_account_account_not_exist);
                } else if (errorCode == 8200) {
                    mEdtPassword.setErrorHint(R.string.common_password_error);
                } else if (errorCode == 8210) {
                    // The lockout message is filled with a duration built from a number and a
                    // localized unit, such as "15 " plus the minute label.
                    Utility.showToast(String.format(Utility.getResString(R.string.account_center_account_login_too_much), "15 " + Utility.getResString(R.string.common_time_minute)));
                } else if (errorCode == 8211) {
                    Utility.showToast(String.format(Utility.getResString(R.string.account_center_account_login_too_much), "3 " + Utility.getResString(R.string.common_time_hour)));
                } else if (errorCode == 12309) {
                    Utility.showToast(errorMessage);
                } else {
                    Utility.showToast(R.string.account_center_account_login_failed);
                }
            } else {
                // A failed third-party login signs out of the provider that was used (type 2 is
                // Facebook, type 1 is Google) before the progress is cleared.
                if (type == 2) {
                    LoginManager.getInstance().logOut();
                } else {
                    mGoogleSignInClient.signOut();
                }
                mProgress.clearAnimation();
                mProgress.setVisibility(View.GONE);
                Utility.showToast(R.string.account_center_account_login_failed);
            }
        }

        /**
         * Sets result code 1008 on the activity and starts a cloud device sync. An unverified
         * email opens VerifyFragment with AlreadySend and FinishActivity set; otherwise the
         * activity finishes.
         */
        protected void loginSuccess() {
            getActivity().setResult(1008);

            CloudDeviceManager.getInstance().syncDevicesFromCloud();

            if (!AccountManager.getInstance().isEmailVerified()) {
                VerifyFragment fragment = new VerifyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("AlreadySend", true);
                bundle.putBoolean("FinishActivity", true);
                fragment.setArguments(bundle);
                goToSubFragment(fragment);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Used only for the login right after registration. It passes type 0, so onConfirm still saves
     * the email and stops the login button. Its loginSuccess always opens VerifyFragment from the
     * register fragment, with no email-verified check or device sync.
     */
    private class TokenAfterRegisterDelegate extends TokenDelegate {
        private BCFragment fragment;

        private TokenAfterRegisterDelegate(BCFragment fragment) {
            super(0);
            this.fragment = fragment;
        }

        @Override
        protected void loginSuccess() {
            getActivity().setResult(1008);
            VerifyFragment verifyFragment = new VerifyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AlreadySend", true);
            bundle.putBoolean("FinishActivity", true);
            verifyFragment.setArguments(bundle);
            fragment.goToSubFragment(verifyFragment);
        }
    }
}
