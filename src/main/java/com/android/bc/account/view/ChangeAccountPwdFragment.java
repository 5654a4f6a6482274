/*
 * Lets a user change the account password by checking the three entered fields locally and then
 * running three asynchronous requests in a chain. Tapping the navigation bar's right text sends
 * the old password to get an id and code, then submits the change with them, then logs out and
 * asks for a new token with the stored user name and new password. Each request is started from
 * the previous one's onConfirm. The first two requests are kept in fields so they can be cancelled
 * when the fragment becomes invisible, and the bar's progress runs until the change request
 * answers or an earlier step fails.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.ChangePasswordRequest;
import com.android.bc.URLRequest.account.IDCodeByPasswordRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountPwdFragment extends BCFragment {
    private CommonEditText mEdtOldPassword;
    private CommonEditText mEdtNewPassword;
    private CommonEditText mEdtConfirmPassword;
    /**
     * Set again on each valid submit tap and kept only so onFragmentInVisible can cancel it; null
     * until the first submit.
     */
    private IDCodeByPasswordRequest idCodeByPasswordRequest;
    /**
     * Created inside the first request's success callback, so it stays null if that step fails or
     * its reply cannot be parsed.
     */
    private ChangePasswordRequest changePasswordRequest;
    private BCNavigationBar mNavigation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_account_pwd_fragment, container, false);
    }

    @Override
    public  void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdtOldPassword = view.findViewById(R.id.edt_old_pwd);
        mEdtNewPassword = view.findViewById(R.id.edt_new_pwd);
        mEdtConfirmPassword = view.findViewById(R.id.edt_new_pwd_confirm);
        mNavigation = view.findViewById(R.id.nav_change_pwd);
        // Must run after mNavigation is looked up, since initNav uses it straight away.
        initNav();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (getActivity() != null) {
            ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Null checks are needed because both requests are only created after a valid submit.
        if (null != idCodeByPasswordRequest) {
            idCodeByPasswordRequest.cancelTask();
        }
        if (null != changePasswordRequest) {
            changePasswordRequest.cancelTask();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before leaving; returning true tells the caller the back press was
        // handled here.
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    private void initNav() {
        mNavigation.setTitle(Utility.getResString(R.string.sidebar_account_modify_password_page_title));
        mNavigation.showEditPageBarMode();
        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNavigation.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears earlier hints so only the failure from this tap is shown.
                mEdtConfirmPassword.HideErrorHint();
                mEdtOldPassword.HideErrorHint();
                mEdtNewPassword.HideErrorHint();

                String confirmPassword = mEdtConfirmPassword.getText().toString();
                String newPassword = mEdtNewPassword.getText().toString();
                String oldPassword = mEdtOldPassword.getText().toString();

                // Checks run in this order and stop at the first failure. With old "abcdefgh", new
                // "abc" and confirm "abc", the first two checks pass and the length check fails
                // because 3 < 8. If all three fields are empty, the same-as-old check matches
                // first, so the blank hint is not shown.
                if (!confirmPassword.equals(newPassword)) {
                    mEdtConfirmPassword.setErrorHint(R.string.help_config_page_new_password_dialog_not_same_err);
                } else if (newPassword.equals(oldPassword)) {
                    mEdtNewPassword.setErrorHint(R.string.sidebar_account_modify_password_page_can_not_be_same);
                } else if (TextUtils.isEmpty(mEdtNewPassword.getText().toString())) {
                    mEdtNewPassword.setErrorHint(R.string.common_password_can_not_be_blank);
                } else if (mEdtNewPassword.getText().toString().length() < 8) {
                    mEdtNewPassword.setErrorHint(R.string.common_password_not_less_than_8_letters);
                } else {
                    // The first step sends only the old password; its reply supplies the id and
                    // code that the change request needs.
                    idCodeByPasswordRequest = new IDCodeByPasswordRequest(1, mEdtOldPassword.getText().toString(), new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String s) {
                            // A reply that arrives while the fragment is not resumed and visible
                            // is dropped, and the change request is then never sent.
                            if (!isResumed() || !isVisible()) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A missing "id" or "code" key throws JSONException, which the
                                // catch below handles.
                                long id = jsonObject.getLong("id");
                                String code = (String) jsonObject.get("code");
                                // The id is passed as its decimal string, and newPassword is the
                                // value read when the user tapped.
                                changePasswordRequest = new ChangePasswordRequest(id + "", code, newPassword, new BaseRequest.Delegate() {
                                    @Override
                                    public void onConfirm(String s) {
                                        if (!isDetached()) {
                                            // Progress stops here even though the token request is
                                            // still running, so the bar shows no activity during
                                            // that last step.
                                            mNavigation.stopProgress();
                                            // Log in again with the new password to obtain a fresh token
                                            String userName = (String) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", "");
                                            String password = newPassword;
                                            // Logout runs before the new token is requested, so
                                            // the account stays logged out until onConfirm below
                                            // installs the token.
                                            AccountManager.getInstance().logout();
                                            PasswordTokenRequest passwordTokenRequest = new PasswordTokenRequest(userName, password, new BaseRequest.Delegate() {
                                                @Override
                                                public void onConfirm(String s) {
                                                    Gson gson = new Gson();
                                                    // The reply is parsed straight into a TokenBean and
                                                    // installed before the fragment closes through
                                                    // onBackPressed.
                                                    AccountManager.TokenBean tokenBean = gson.fromJson(s, AccountManager.TokenBean.class);
                                                    AccountManager.getInstance().setToken(tokenBean);
                                                    Utility.showToast(R.string.sidebar_account_modify_password_page_modify_password_succeed);
                                                    onBackPressed();
                                                }

                                                @Override
                                                public void onReject(int errorCode, String message) {
                                                    // Logged out now, so the account screen closes
                                                    // as it does on logging out.
                                                    Utility.showToast(message);
                                                    // getActivity returns null once the fragment is
                                                    // detached, so finish is only called while it is
                                                    // still attached.
                                                    if (getActivity() != null) {
                                                        getActivity().finish();
                                                    }
                                                }
                                            });
                                            passwordTokenRequest.sendRequestAsync();
                                        }
                                    }

                                    @Override
                                    public void onReject(int errorCode, String message) {
                                        if (!isDetached()) {
                                            mNavigation.stopProgress();
                                            // Error code 8200 is shown as a wrong old password on
                                            // that field; any other code only shows a general
                                            // failure toast.
                                            if (errorCode == 8200) {
                                                mEdtOldPassword.setErrorHint(R.string.sidebar_account_modify_password_page_old_password_error);
                                            } else {
                                                Utility.showToast(R.string.sidebar_account_modify_password_page_modify_password_failed);
                                            }
                                        }
                                    }
                                });
                                changePasswordRequest.sendRequestAsync();
                            } catch (JSONException e) {
                                // A reply that cannot be parsed only stops the progress, and the
                                // user sees no message.
                                e.printStackTrace();
                                mNavigation.stopProgress();
                            }
                        }

                        @Override
                        public void onReject(int errorCode, String message) {
                            // If the first step fails, the server's message is shown and the
                            // change request is never created.
                            if (!isDetached()) {
                                Utility.showToast(message);
                                mNavigation.stopProgress();
                            }
                        }
                    });
                    // Progress is shown after the request is sent; the callbacks above stop it
                    // when the chain ends.
                    idCodeByPasswordRequest.sendRequestAsync();
                    mNavigation.showProgress();
                }
            }
        });
    }
}
