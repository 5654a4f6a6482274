package com.android.bc.component;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Base of the settings screens that load their data on entry: a navigation bar titled
 * getTitleTextRes, the screen's own layout (getContainerLayoutRes) and a LoadDataView over it.
 * setLoadMode switches between loading (0), loaded (1) and failed (-1); a tap on the failed view
 * loads again.
 */
public abstract class TempBaseLoadingFragment extends BCFragment {
    private static final String TAG = "TempBaseLoadingFragment";

    private View mContainer;
    private LoadDataView mLoadDataView;

    /** Where the load view sits inside the content area; null keeps it filling the area. */
    public static class SetLoadViewPosParams {
        public int topMargin;
    }

    protected abstract int getContainerLayoutRes();

    /** True when the screen's layout stays hidden until its data has loaded. */
    protected abstract boolean isHideContainerByDefault();

    protected abstract int getTitleTextRes();

    protected abstract void findContainerChildViews();

    protected abstract void callGetDataOnEnterPage();

    /** Rebuilds the shown items from the data already held. */
    protected abstract void refreshDataAndItems();

    /**
     * Called on hide/show (a sub-screen covers this one or is closed); screens refresh themselves
     * here. Returns whether the change was handled.
     */
    protected abstract boolean onFragmentHiddenChanged(boolean hidden);

    protected abstract void onTitleRightButtonClick();

    protected abstract void removeCallbacksOnDestroy();

    protected abstract SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_temp_base_loading_fragment, container, false);
        ViewGroup containerLayout = (ViewGroup) view.findViewById(R.id.temp_base_container);
        inflater.inflate(getContainerLayoutRes(), containerLayout, true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.temp_base_navigation_bar);
        if (getTitleTextRes() != 0) {
            mBCNavigationBar.setTitle(getTitleTextRes());
        }
        mContainer = view.findViewById(R.id.temp_base_container);
        mContainer.setVisibility(isHideContainerByDefault() ? View.GONE : View.VISIBLE);
        mLoadDataView = (LoadDataView) view.findViewById(R.id.temp_base_load_data_view);
        SetLoadViewPosParams params = setLoadViewPos(mLoadDataView);
        if (params != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLoadDataView.getLayoutParams();
            lp.topMargin = params.topMargin;
            mLoadDataView.setLayoutParams(lp);
        }
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGetDataOnEnterPage();
            }
        });
        findContainerChildViews();
        setListener();
        callGetDataOnEnterPage();
    }

    /**
     * The bar's back acts as the back key, its right button as the screen's action; a right text
     * that a screen set up with its own listener (showEditMode) keeps it.
     */
    protected void setListener() {
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBCNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleRightButtonClick();
            }
        });
    }

    /**
     * 0: loading, 1: loaded (the layout shows), -1: failed (tap to retry). May be called from a
     * device's queue; the views change on the main thread.
     */
    protected void setLoadMode(final int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadMode(mode);
            }
        });
    }

    private void showLoadMode(int mode) {
        if (mLoadDataView == null) {
            return;
        }
        if (mode == 1) {
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            return;
        }
        mLoadDataView.setVisibility(View.VISIBLE);
        if (mode == 0) {
            mLoadDataView.setLoading(R.string.common_loading_info);
        } else {
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
        }
        if (isHideContainerByDefault()) {
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Run on the device's queue before a get command: logs the device in if needed; on failure the
     * screen shows the failed state and false is returned so nothing is sent.
     */
    protected boolean openDeviceAndRefreshUIBeforeGet(Device device) {
        if (device == null) {
            Log.e(TAG, "(openDeviceAndRefreshUIBeforeGet) --- device is null");
            setLoadMode(-1);
            return false;
        }
        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }
        setLoadMode(-1);
        return false;
    }

    /** A refused or failed action: the save spinner stops and the reason is shown. */
    protected void showFailed(final int messageRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNavProgress(false);
                if (getContext() != null) {
                    BCToast.showToast(getContext(), messageRes);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onFragmentHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        removeCallbacksOnDestroy();
        super.onDestroy();
    }
}
