/*
 * Shows the account's email address, sends a verification email when the button is tapped, then
 * locks the button behind a 30-second countdown. When the countdown ends, the account is
 * refreshed; if the address is now verified the screen closes, otherwise the button and the resend
 * hint come back. Two boolean arguments steer it: "AlreadySend" shows the resend hint and the
 * click-to-verify text from the start, and "FinishActivity" makes each exit finish the host
 * activity instead of going back to the previous fragment. The timer is cancelled on back press
 * and when the view is destroyed.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.util.Utility;

public class VerifyFragment extends BCFragment implements View.OnClickListener {
    /**
     * Both strings are resolved once, when the class is loaded, through the static Utility lookup
     * rather than per fragment instance.
     */
    private static final String VERIFY_EMAIL_TITLE = Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_verification);
    private static final String VERIFY_EMAIL = Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_unverified);

    private BCNavigationBar mNav;
    private BCLoadButton mBtnVerify;
    private TextView mTvResend;
    private TextView mTvContent;

    private IDCodeByEmailRequest idCodeByEmailRequest;

    /**
     * Runs for 30 seconds and ticks once a second, matching the 30 passed to the click-to-verify
     * text. It is created once per fragment and restarted by startCountDown.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 29,400 ms remaining shows as "29s".
            String value = String.valueOf(((int)(millisUntilFinished / 1000)));
            mBtnVerify.setText(value + "s");
        }

        @Override
        public void onFinish() {
            // Only a successful refresh that reports a verified email leaves the screen; a failed
            // refresh is ignored and the screen stays.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    if (AccountManager.getInstance().isEmailVerified()) {
                        Bundle bundle = getArguments();
                        if(bundle != null && bundle.getBoolean("FinishActivity")){
                            getActivity().finish();
                        }else {
                            backToLastFragment();
                        }
                    }
                }

                @Override
                public void onFail() {

                }
            });
            // These lines run right after the refresh is requested, not after its result arrives,
            // so the button is usable again while the refresh is still pending.
            mBtnVerify.setText(VERIFY_EMAIL);
            mBtnVerify.setEnabled(true);
            mTvResend.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verify_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImmersiveEffectUtil.transparentStatusAndLiftContent(getActivity().getWindow());
        ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mBtnVerify = (BCLoadButton) view.findViewById(R.id.btn_verify);
        mTvResend = (TextView) view.findViewById(R.id.tv_resend);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);

        Bundle bundle = getArguments();
        // With "AlreadySend" set, an email is treated as already on its way, so the resend hint
        // and the 30-second text appear without a countdown running.
        if (bundle != null && bundle.getBoolean("AlreadySend")) {
            mTvResend.setVisibility(View.VISIBLE);
            mTvContent.setText(String.format(Utility.getResString(R.string.sidebar_account_verify_mailbox_page_click_to_verify), 30));
        } else {
            mTvContent.setText(R.string.common_view_email_not_verify_tip);
        }

        TextView textView = (TextView) view.findViewById(R.id.tv_email_address);
        if (AccountManager.getInstance().getEmail() != null) {
            textView.setText(AccountManager.getInstance().getEmail().getAddress());
        }

        mNav.setTitle(VERIFY_EMAIL_TITLE);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnVerify.setOnClickListener(this);
    }

    /**
     * The countdown stops with the views it updates, however the screen goes.
     */
    @Override
    public void onDestroyView() {
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Cancelling first keeps onFinish from firing after the fragment has left. The refresh is
        // passed no delegate, so its result is not acted on here.
        countDownTimer.cancel();
        AccountManager.getInstance().refreshAccount(null);
        Bundle bundle = getArguments();
        if(bundle != null && bundle.getBoolean("FinishActivity")){
            getActivity().finish();
        }else {
            backToLastFragment();
        }
        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        // Without an email on the account, the tap does nothing.
        if (email != null) {
            idCodeByEmailRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(email.getAddress(), new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String token) {
                    // Only a confirmed send starts the countdown; a rejected send shows the
                    // server's message and leaves the button enabled for another try.
                    mTvContent.setText(String.format(Utility.getResString(R.string.sidebar_account_verify_mailbox_page_click_to_verify), 30));
                    startCountDown();
                }

                @Override
                public void onReject(int errorId, String errorMessage) {
                    Utility.showToast(errorMessage);
                }
            });
            idCodeByEmailRequest.sendRequestAsync();
        }
    }

    private void startCountDown(){
        countDownTimer.start();
        // The button stays disabled until onFinish re-enables it, which blocks a second send
        // during the 30 seconds.
        mBtnVerify.setEnabled(false);
        mTvResend.setVisibility(View.GONE);
    }
}
