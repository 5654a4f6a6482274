/*
 * Collects an email and password for a new account, validates them locally and sends a
 * RegisterRequest once the user has ticked the agreement check. On success it passes the same
 * credentials to the RegisterCallback set by the caller, which LoginAccountFragment uses to log in
 * right away. The view reuses the login layout: the login button becomes the sign-up button, the
 * forgot-password text becomes a policy and terms notice with clickable spans, and the back icon
 * is replaced. A layout listener and a one-off posted check hide the title when the keyboard or a
 * short view leaves too little room.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.RegisterRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;

public class RegisterFragment extends BCFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    private CommonEditText mEdtAccount;
    private CommonEditText mEdtPassword;
    private LoadingButton btnRegister;
    private TextView title;
    private View mCheckView;
    /**
     * One third of the display height. It stays 0 without an activity, so any shrink in layout
     * height counts as the keyboard appearing.
     */
    private int keyHeight;
    /**
     * Set by the caller; if it is null, a successful registration only stops the loading spinner.
     */
    private RegisterCallback mCallback;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_register_accout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        }
        view.addOnLayoutChangeListener(this);

        btnRegister = view.findViewById(R.id.btn_login);
        btnRegister.setOnClickListener(this);
        btnRegister.setText(R.string.account_center_account_sigin_button);
        // The button stays disabled until the agreement check view is selected in onClick.
        btnRegister.setEnabled(false);

        ImageView backView = view.findViewById(R.id.im_back);
        backView.setOnClickListener(this);
        backView.setImageResource(R.drawable.account_back);

        title = view.findViewById(R.id.login_tv_title);

        mEdtAccount = view.findViewById(R.id.login_edit_username);
        mEdtPassword = view.findViewById(R.id.login_edit_password);
        view.findViewById(R.id.tv_tip_login_device).setVisibility(View.GONE);

        setViewData(view);
        configTextUnderButton(view);
    }

    private void configTextUnderButton(View view) {
        mCheckView = view.findViewById(R.id.im_check_agree);
        mCheckView.setVisibility(View.VISIBLE);
        mCheckView.setOnClickListener(this);
        TextView tvUnderBtn = view.findViewById(R.id.tv_forget_password);
        // The text is cleared so nothing from the reused layout remains when no policy URL is
        // configured.
        tvUnderBtn.setText("");
        //Policy and Terms
        if (!TextUtils.isEmpty(ProductRelatedInfo.POLICY_URL) && !TextUtils.isEmpty(ProductRelatedInfo.TERMS_URL)) {
            final String policy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            final String terms = Utility.getResString(R.string.help_config_page_terms_item_label);
            final String tip = String.format(Utility.getResString(R.string.account_center_account_sigin_privacy_policy_and_terms), terms, policy);
            final SpannableStringBuilder styledTip = new SpannableStringBuilder(tip);
            styledTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity(ProductRelatedInfo.POLICY_URL, Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links use the preview_selected colour and are not underlined.
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, tip.indexOf(policy), tip.indexOf(policy) + policy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity(ProductRelatedInfo.TERMS_URL, Utility.getResString(R.string.help_config_page_terms_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, tip.indexOf(terms), tip.indexOf(terms) + terms.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvUnderBtn.setText(styledTip);
            // LinkMovementMethod is needed so taps on the text reach the ClickableSpan handlers.
            tvUnderBtn.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!TextUtils.isEmpty(ProductRelatedInfo.POLICY_URL)) {
            //Policy
            final String policy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            final String tip = String.format(Utility.getResString(R.string.account_center_account_sigin_privacy_policy), policy);
            final SpannableStringBuilder styledTip = new SpannableStringBuilder(tip);
            styledTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity(ProductRelatedInfo.POLICY_URL, Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }
            }, tip.indexOf(policy), tip.indexOf(policy) + policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvUnderBtn.setText(styledTip);
            tvUnderBtn.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    private void setViewData(final View view) {

        title.setText(R.string.account_center_account_sigin_titile);
        mEdtAccount.setHint(R.string.common_mailbox_mailbox_description);
        mEdtPassword.setHint(R.string.common_password_password_description);
        mEdtPassword.setRightButtonType(0);
        mEdtPassword.setLeftImage(R.drawable.edt_password);
        // Posted so the view has been measured. With keyHeight 640, a view shorter than 1280 hides
        // the title.
        title.post(new Runnable() {
            @Override
            public void run() {
                if (view.getHeight() < (keyHeight * 2)) {
                    title.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setCallback(RegisterCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInputSync();
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        mEdtAccount.HideErrorHint();
        mEdtPassword.HideErrorHint();
        if (v.getId() == R.id.im_back) {
            onBackPressed();
        } else if (v.getId() == R.id.im_check_agree) {
            // Toggles the agreement check and keeps the register button enabled only while it is
            // selected.
            mCheckView.setSelected(!mCheckView.isSelected());
            btnRegister.setEnabled(mCheckView.isSelected());
        } else {
            hideSoftInput();
            final String account = mEdtAccount.getText().toString().trim();
            final String password = mEdtPassword.getText().toString();

            // Checks run in order and stop at the first failure: empty email, invalid format,
            // empty password, then fewer than 8 characters; a 7-character password such as
            // "abc1234" is rejected.
            boolean isMatched = Utility.isEmailAddress(account);

            if (TextUtils.isEmpty(account)) {
                mEdtAccount.setErrorHint(R.string.common_mailbox_can_not_be_blank);
            } else if (!isMatched) {
                mEdtAccount.setErrorHint(R.string.common_mailbox_error_format);
            } else if (TextUtils.isEmpty(password)) {
                mEdtPassword.setErrorHint(R.string.common_password_can_not_be_blank);
            } else if (password.length() < 8) {
                mEdtPassword.setErrorHint(R.string.common_password_not_less_than_8_letters);
            } else {
                btnRegister.showLoading();
                new RegisterRequest(account, password, new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        // Replies that arrive after the fragment is detached are ignored, so no
                        // views are touched.
                        if (!isDetached()) {
                            btnRegister.stopLoading();
                            if (mCallback != null) {
                                mCallback.doLogin(account, password);
                            }
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String errorMessage) {
                        if (!isDetached()) {
                            btnRegister.stopLoading();
                            // Server code 20482 is shown as an already-registered hint on the
                            // email field; any other code shows a generic sign-up failure toast.
                            if (errorCode == 20482) {
                                mEdtAccount.setErrorHint(R.string.common_mailbox_already_registered);
                            } else {
                                Utility.showToast(R.string.account_center_account_sigin_failed);
                            }
                        }
                    }
                }).sendRequestAsync();
            }
        }
    }

    // Hides the title while the soft keyboard is shown.
    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // Uses the same posted keyboard check as the login screen; only the title is hidden or
        // shown.
        v.post(new Runnable() {
            @Override
            public void run() {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    title.setVisibility(View.GONE);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    title.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Implemented by the caller to receive the credentials of a successful registration, which it
     * can use to log in.
     */
    interface RegisterCallback {
        void doLogin(String account, String password);
    }
}
