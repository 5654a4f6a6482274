package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;

import java.util.ArrayList;

/**
 * Base of the settings screens that pick one value from a list (RemotePositionSelPage). A screen
 * fills mStringList and mSelIndex in iniData and hears the page's taps in listItemClick.
 */
public abstract class RemotePositionSelBaseFragment extends BCFragment
        implements RemotePositionSelPage.IPositionPageDelegate {

    protected RemotePositionSelPage mPage;
    protected ArrayList<String> mStringList = new ArrayList<String>();
    protected int mSelIndex = -1;
    /** The last command saveToDevice sent and its handle, dropped on destroy. */
    private SaveCommand mSentCommand;
    private Object mSentHandle;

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
        mPage.setDelegate(this);
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * A choice sent to the device: once confirmed, onSaved keeps it and the page closes; a
     * refusal, failure or timeout goes to showFailed.
     */
    protected abstract class SaveCommand extends Device.AnsweredCommand {
        protected abstract void onSaved();

        @Override
        public void successCallback(Object callbackObj, int ret) {
            onSaved();
            setNavProgress(false);
            backToLastFragment();
        }

        @Override
        protected void onFailed() {
            showFailed();
        }
    }

    /** Shows the save spinner and sends command about handle on the device's queue. */
    protected void saveToDevice(Device device, BC_CMD_E cmd, Object handle, SaveCommand command) {
        setNavProgress(true);
        mSentCommand = command;
        mSentHandle = handle;
        device.postAsync(command, cmd, handle, command);
    }

    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(mSentHandle, mSentCommand);
        super.onDestroy();
    }

    /**
     * A refused or failed save: the list shows the stored value again, the spinner stops and the
     * user is told.
     */
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iniData();
                setNavProgress(false);
                if (getContext() != null) {
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            }
        });
    }
}
