package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;

import java.util.ArrayList;

/**
 * Base of the settings screens that pick one value from a list (RemotePositionSelPage). A screen
 * fills mStringList and mSelIndex in iniData and hears the page through its delegate.
 */
public abstract class RemotePositionSelBaseFragment extends BCFragment {

    protected RemotePositionSelPage mPage;
    protected ArrayList<String> mStringList = new ArrayList<String>();
    protected int mSelIndex = -1;

    /** Fills the list from the device's current value and shows it. */
    public abstract void iniData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPage = new RemotePositionSelPage(getContext());
        initViews();
        return mPage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iniData();
    }

    /** The page's bar is the screen's bar, so setNavProgress shows the save spinner on it. */
    public void initViews() {
        mBCNavigationBar = mPage.getNavigationBar();
    }

    /** A refused or failed save: the spinner stops and the user is told. */
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNavProgress(false);
                if (getContext() != null) {
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            }
        });
    }
}
