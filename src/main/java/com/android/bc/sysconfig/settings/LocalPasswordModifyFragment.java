/*
 * Uses all three rows as laid out. On save, the new and confirm rows are checked before the
 * manager is asked to change the password, so a blank or mismatched entry never reaches
 * modifyPassword.
 */
package com.android.bc.sysconfig.settings;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.passwordmanager.LocalPasswordManager;

/**
 * Changes the app lock password; the old one must be given.
 */
public class LocalPasswordModifyFragment extends LocalPasswordBaseFragment {

    @Override
    protected int getTitleRes() {
        return R.string.remote_config_modify_password_page_title;
    }

    /**
     * Nothing to adjust, since the base class already set the hints for all three rows.
     */
    @Override
    protected void initRows() {
    }

    @Override
    protected boolean onSave(LocalPasswordManager manager) {
        if (!checkNewPassword()) {
            return false;
        }
        // A refusal here is reported as a wrong old password. On success a toast confirms before
        // the page closes.
        if (!manager.modifyPassword(getText(mOldItem), getText(mNewItem))) {
            showTip(R.string.remote_config_modify_password_page_old_password_error);
            return false;
        }
        BCToast.showToast(getContext(), R.string.common_password_change_password_succeed);
        return true;
    }
}
