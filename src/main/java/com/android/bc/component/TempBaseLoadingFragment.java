package com.android.bc.component;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.HashMap;
import java.util.Map;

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
    /** Each command sent by loadFromDevice or saveToDevice and its handle, dropped on destroy. */
    private final Map<ICallbackDelegate, Object> mSentCommands = new HashMap<>();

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

    /**
     * A screen's get command and the answer to it: the screen shows what arrived, or the failed
     * state when the command is refused, fails or times out.
     */
    protected abstract class LoadCommand extends Device.AnsweredCommand {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            setLoadMode(1);
            refreshDataAndItems();
        }

        @Override
        protected void onFailed() {
            setLoadMode(-1);
        }
    }

    /** Shows the loading state and sends command about handle on the device's queue. */
    protected void loadFromDevice(Device device, BC_CMD_E cmd, Object handle, LoadCommand command) {
        setLoadMode(0);
        mSentCommands.put(command, handle);
        device.postAsync(command, cmd, handle, command);
    }

    /**
     * A screen's set command and the answer to it. Success keeps the sent values (onSaved) and,
     * for a save on leaving, closes the screen; a refusal, failure or timeout goes to onSaveFailed.
     */
    protected abstract class SaveCommand extends BaseSaveCallback implements Device.DeviceCommand {
        private final int mFailedMessageRes;

        protected SaveCommand(boolean isExitAfterSuccess) {
            this(isExitAfterSuccess, R.string.common_operate_failed);
        }

        protected SaveCommand(boolean isExitAfterSuccess, int failedMessageRes) {
            setIsExitAfterSuccess(isExitAfterSuccess);
            mFailedMessageRes = failedMessageRes;
        }

        protected abstract void onSaved();

        @Override
        public void successCallback(Object callbackObj, int ret) {
            setNavProgress(false);
            onSaved();
            if (isExitAfterSaveSuccess()) {
                backToLastFragment();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            onSaveFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onSaveFailed();
        }

        @Override
        public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
            onSaveFailed();
        }

        /**
         * The user is told. A save in place also redraws the stored values, which the device
         * kept; a save on leaving keeps the user's edits for another try.
         */
        public void onSaveFailed() {
            if (!isExitAfterSaveSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDataAndItems();
                    }
                });
            }
            showFailed(mFailedMessageRes);
        }
    }

    /** Shows the save spinner and sends command about handle on the device's queue. */
    protected void saveToDevice(Device device, BC_CMD_E cmd, Object handle, SaveCommand command) {
        setNavProgress(true);
        mSentCommands.put(command, handle);
        device.postAsync(command, cmd, handle, command);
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
        for (Map.Entry<ICallbackDelegate, Object> sent : mSentCommands.entrySet()) {
            UIHandler.getInstance().removeCallback(sent.getValue(), sent.getKey());
        }
        super.onDestroy();
    }
}
