/*
 * Runs a two-step password reset against the cloud account service. Step one checks the email and
 * sends an IDCodeByEmailRequest; the reply's id is kept in mCodeId and the reset section is shown.
 * Step two checks the mailed code and a new password of at least 8 characters, then sends a
 * ChangePasswordRequest with mCodeId; success saves the email as the remembered user name and
 * leaves the page. Both requests are held in fields so they can be cancelled when the page hides,
 * and each button shows loading until its delegate answers.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.ChangePasswordRequest;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets a forgotten password: the cloud mails a password code to the address, then the code
 * from the mail and a new password set it (ChangePasswordRequest with the code's id).
 */
public class ForgetPasswordFragment extends BCFragment implements View.OnClickListener {
    private CommonEditText mEdtEmail;
    private CommonEditText mEdtCode;
    private CommonEditText mEdtNewPassword;
    private BCLoadButton mBtnSend;
    private BCLoadButton mBtnReset;
    private View mResetContainer;
    /**
     * Null until a send succeeds; each later successful send replaces it.
     */
    private String mCodeId;
    private IDCodeByEmailRequest mSendMailRequest;
    private ChangePasswordRequest mChangePasswordRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.res_forgot_password);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEdtEmail = (CommonEditText) view.findViewById(R.id.edt_email);
        // Prefilled with the saved account user name, or empty when none is saved.
        mEdtEmail.setText((String) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", ""));
        mEdtCode = (CommonEditText) view.findViewById(R.id.edt_code);
        mEdtNewPassword = (CommonEditText) view.findViewById(R.id.edt_new_password);
        mResetContainer = view.findViewById(R.id.ll_reset);
        mBtnSend = (BCLoadButton) view.findViewById(R.id.btn_send);
        mBtnSend.setText(R.string.cloudui_forget_password_send);
        mBtnSend.setOnClickListener(this);
        mBtnReset = (BCLoadButton) view.findViewById(R.id.btn_reset);
        mBtnReset.setText(R.string.sidebar_account_modify_password_page_title);
        mBtnReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All error hints are cleared first, so only the result of this check shows.
        mEdtEmail.HideErrorHint();
        mEdtCode.HideErrorHint();
        mEdtNewPassword.HideErrorHint();
        hideSoftInput();
        if (v == mBtnSend) {
            sendMail();
        } else if (v == mBtnReset) {
            resetPassword();
        }
    }

    private void sendMail() {
        // Trimmed, so surrounding spaces neither fail the format check nor reach the request.
        final String email = mEdtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            mEdtEmail.setErrorHint(R.string.common_mailbox_can_not_be_blank);
            return;
        }
        if (!Utility.isEmailAddress(email)) {
            mEdtEmail.setErrorHint(R.string.common_mailbox_error_format);
            return;
        }
        final BaseRequest.Delegate delegate = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                mBtnSend.stopLoading();
                try {
                    // The id is read as a long and kept as text; a missing or non-numeric id
                    // becomes a rejection with code -1, which shows the generic failure toast.
                    mCodeId = String.valueOf(new JSONObject(response).getLong("id"));
                } catch (JSONException e) {
                    onReject(-1, "data error");
                    return;
                }
                mResetContainer.setVisibility(View.VISIBLE);
                // Shows the address the mail went to.
                new VerifySendEmailDialog(getContext(), email, VerifySendEmailDialog.TYPE_GET_PASSWORD).show();
            }

            @Override
            public void onReject(int errorCode, String message) {
                mBtnSend.stopLoading();
                // Code 20480 puts the not-exist hint on the email field; any other code only shows
                // a toast.
                if (errorCode == 20480) {
                    mEdtEmail.setErrorHint(R.string.common_account_account_not_exist);
                } else {
                    Utility.showToast(R.string.common_operate_failed);
                }
            }
        };
        mSendMailRequest = IDCodeByEmailRequest.getInstanceOfChangePassword(email, delegate);
        mSendMailRequest.sendRequestAsync();
        mBtnSend.showLoading();
    }

    private void resetPassword() {
        String code = mEdtCode.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its length.
        String password = mEdtNewPassword.getText().toString();
        if (TextUtils.isEmpty(code)) {
            mEdtCode.setErrorHint(R.string.common_view_string_cannot_be_blank);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mEdtNewPassword.setErrorHint(R.string.common_password_can_not_be_blank);
            return;
        }
        // Counts characters: 7 fails, 8 passes.
        if (password.length() < 8) {
            mEdtNewPassword.setErrorHint(R.string.common_password_not_less_than_8_letters);
            return;
        }
        // Pairs the typed code with the id kept from the send step.
        mChangePasswordRequest = new ChangePasswordRequest(mCodeId, code, password, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                mBtnReset.stopLoading();
                // Saves the email field as it reads now, trimmed, as the remembered user name.
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", mEdtEmail.getText().toString().trim());
                Utility.showToast(R.string.common_password_change_password_succeed);
                onBackPressed();
            }

            @Override
            public void onReject(int errorCode, String message) {
                mBtnReset.stopLoading();
                // Code 8201 marks the code field; any other code shows the failed toast.
                if (errorCode == 8201) {
                    mEdtCode.setErrorHint(R.string.cloudui_forget_password_code_error);
                } else {
                    Utility.showToast(R.string.sidebar_account_modify_password_page_modify_password_failed);
                }
            }
        });
        mChangePasswordRequest.sendRequestAsync();
        mBtnReset.showLoading();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Only the latest request of each kind is held, so only those are cancelled.
        if (mSendMailRequest != null) {
            mSendMailRequest.cancelTask();
        }
        if (mChangePasswordRequest != null) {
            mChangePasswordRequest.cancelTask();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden synchronously before the page is left.
        hideSoftInputSync();
        backToLastFragment();
        return true;
    }
}
