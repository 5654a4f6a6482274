/*
 * Shows a cloud card and a smart-home card, and runs each tap through the same account checks
 * before opening a sub-fragment in the parent BCFragment. A user who is not logged in is sent to
 * LoginAccountActivity with request code 101. If account data is missing, a toast is shown and a
 * refresh is started. If the email is unverified, VerifyFragment opens. Only when all three checks
 * pass does cloud open a new CloudGuideFragment and smart home open its cached SmartHomeFragment.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;

public class CloudFragment extends BCFragment implements View.OnClickListener {

    private LinearLayout cardOfCloud;
    private LinearLayout cardOfSmartHome;
    /**
     * Created on the first smart-home visit and then reused, so the same instance is pushed each
     * time.
     */
    private SmartHomeFragment mSmartHomeFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cloud_fragment, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    private void initListener() {
        cardOfCloud.setOnClickListener(this);
        cardOfSmartHome.setOnClickListener(this);
    }

    private void initView(View rootView) {
        cardOfCloud = (LinearLayout) rootView.findViewById(R.id.cloud_card);
        cardOfSmartHome = (LinearLayout) rootView.findViewById(R.id.smart_home_card);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onClick(View v) {
        // The checks run in order, and each early return stops at the first one that fails.
        // getParentFragment is cast to BCFragment, so this fragment expects to be hosted by one.
        if (v == cardOfCloud) {
            if (!checkIsLogin()) {
                Intent intent = new Intent(getContext(), LoginAccountActivity.class);
                startActivityForResult(intent, 101);
                return;
            }
            if (!AccountManager.getInstance().getIsHasAccountData()) {
                BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
                AccountManager.getInstance().refreshAccount(null);
                return;
            }
            if (!AccountManager.getInstance().isEmailVerified()) {
                ((BCFragment)getParentFragment()).goToSubFragment(new VerifyFragment());
            }
            else {
                ((BCFragment)getParentFragment()).goToSubFragment(new CloudGuideFragment());
            }
        }
        // Same checks as the cloud card, written as an else-if chain instead of early returns.
        if (v == cardOfSmartHome) {
            if (!checkIsLogin()) {
                Intent intent = new Intent(getContext(), LoginAccountActivity.class);
                startActivityForResult(intent, 101);
            }
            else if (!AccountManager.getInstance().getIsHasAccountData()) {
                BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
                AccountManager.getInstance().refreshAccount(null);
            }
            else if (!AccountManager.getInstance().isEmailVerified()) {
                ((BCFragment)getParentFragment()).goToSubFragment(new VerifyFragment());
            }
            else {
                goToSmartHomeFragment();
            }
        }
    }

    private boolean checkIsLogin() {
        return AccountManager.getInstance().isLogin();
    }
    private void goToSmartHomeFragment() {
        if (mSmartHomeFragment == null) {
            mSmartHomeFragment = new SmartHomeFragment();
        }
        BCFragment fragment = ((BCFragment) getParentFragment());
        fragment.goToSubFragment(mSmartHomeFragment);
    }
}
