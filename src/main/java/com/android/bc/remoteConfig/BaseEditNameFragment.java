package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

/**
 * Base of the pages that rename a device or a camera: the name field under a bar with back and
 * save, and the device commands of a rename, any of which failing stops the spinner and tells the
 * user.
 */
public abstract class BaseEditNameFragment extends BCFragment {
    protected EditText mNameEdit;

    protected abstract int getTitleRes();

    /** Picks what is renamed, once the view exists, and returns its current name. */
    protected abstract String initTarget();

    protected abstract void save(String name);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_name_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNameEdit = (EditText) view.findViewById(R.id.edit_name_edit_text);
        mNameEdit.setText(initTarget());
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.edit_name_nav);
        mBCNavigationBar.setTitle(getTitleRes());
        mBCNavigationBar.showEditPageBarMode();
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBCNavigationBar.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(mNameEdit.getText().toString().trim());
            }
        });
    }

    /** One step of a rename; a refusal, failure or timeout is shown the same way. */
    protected abstract class NameCommand extends Device.AnsweredCommand {
        @Override
        protected void onFailed() {
            showFailed();
        }
    }

    protected void showFailed() {
        setNavProgress(false);
        Utility.showToast(R.string.common_operate_failed);
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }
}
