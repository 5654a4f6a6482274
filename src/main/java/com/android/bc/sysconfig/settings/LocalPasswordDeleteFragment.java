/*
 * Shows only the old-password row. On save it asks the manager to remove the password using what
 * was typed; if the manager refuses, the error tip shows and the page stays open.
 */
package com.android.bc.sysconfig.settings;

import android.view.View;

import com.android.bc.R;
import com.android.bc.passwordmanager.LocalPasswordManager;

/**
 * Turns the app lock off; the current password must be given.
 */
public class LocalPasswordDeleteFragment extends LocalPasswordBaseFragment {

    @Override
    protected int getTitleRes() {
        return R.string.sidebar_settings_page_app_password;
    }

    @Override
    protected void initRows() {
        mNewItem.setVisibility(View.GONE);
        mConfirmItem.setVisibility(View.GONE);
        mOldItem.getEditText().setHint(R.string.password_protected_page_placeholder);
    }

    @Override
    protected boolean onSave(LocalPasswordManager manager) {
        // There is no blank check first, so an empty entry is passed to deletePassword as it is.
        if (!manager.deletePassword(getText(mOldItem))) {
            showTip(R.string.sidebar_settings_password_error_tip);
            return false;
        }
        return true;
    }
}
