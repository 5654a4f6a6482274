/*
 * Fills in the base password screen's hooks for setting a password: the old-password row is
 * hidden, and saving stores the new text only after checkNewPassword accepts it.
 */
package com.android.bc.sysconfig.settings;

import android.view.View;

import com.android.bc.R;
import com.android.bc.passwordmanager.LocalPasswordManager;

/**
 * Turns the app lock on: the new password, typed twice.
 */
public class LocalPasswordSetFragment extends LocalPasswordBaseFragment {

    @Override
    protected int getTitleRes() {
        return R.string.sidebar_settings_page_app_password;
    }

    @Override
    protected void initRows() {
        // No old password is asked for here, so its row is hidden.
        mOldItem.setVisibility(View.GONE);
    }

    @Override
    protected boolean onSave(LocalPasswordManager manager) {
        if (!checkNewPassword()) {
            return false;
        }
        manager.setPassword(getText(mNewItem));
        return true;
    }
}
