package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;

/**
 * The app lock password pages share one layout: old, new and confirm rows, of which each page
 * shows the ones it asks for, and a tip line for what was wrong. Save checks the rows in
 * onSave; a page that saved goes back to the settings, which re-read the password state.
 */
abstract class LocalPasswordBaseFragment extends BCFragment {
    protected EditLocalPasswordItem mOldItem;
    protected EditLocalPasswordItem mNewItem;
    protected EditLocalPasswordItem mConfirmItem;
    private TextView mTipText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.local_password_nav);
        mBCNavigationBar.setTitle(getTitleRes());
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipText.setVisibility(View.INVISIBLE);
                if (onSave(getLocalPasswordManager())) {
                    onBackPressed();
                }
            }
        });
        mOldItem = (EditLocalPasswordItem) view.findViewById(R.id.old_password_item);
        mNewItem = (EditLocalPasswordItem) view.findViewById(R.id.new_password_item);
        mConfirmItem = (EditLocalPasswordItem) view.findViewById(R.id.confirm_password_item);
        mTipText = (TextView) view.findViewById(R.id.password_tip);
        mOldItem.getEditText().setHint(R.string.remote_config_modify_password_page_old_password_placeholder);
        mNewItem.getEditText().setHint(R.string.common_password_password_placeholder);
        mConfirmItem.getEditText().setHint(R.string.remote_config_password_page_confirm_password_tip);
        initRows();
    }

    protected abstract int getTitleRes();

    /** Fits the rows to the page, hiding those it does not ask for. */
    protected abstract void initRows();

    /**
     * Checks the rows and applies the change; false (after a tip) keeps the page open.
     */
    protected abstract boolean onSave(LocalPasswordManager manager);

    protected LocalPasswordManager getLocalPasswordManager() {
        return GlobalApplication.getInstance().getLocalPasswordManager();
    }

    protected String getText(EditLocalPasswordItem item) {
        return item.getEditText().getText().toString();
    }

    /**
     * Checks the new and confirm rows; a tip tells what is wrong.
     */
    protected boolean checkNewPassword() {
        if (getText(mNewItem).isEmpty()) {
            showTip(R.string.common_password_can_not_be_blank);
            return false;
        }
        if (!getText(mNewItem).equals(getText(mConfirmItem))) {
            showTip(R.string.help_config_page_new_password_dialog_not_same_err);
            return false;
        }
        return true;
    }

    protected void showTip(@StringRes int tip) {
        mTipText.setText(tip);
        mTipText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
