package com.android.bc.account.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing devices to bind one by one (to the cloud plan, to a base). Row i of
 * mRecyclerAdapter is the device mDevices.get(i); a tap on a row binds it, or offers the
 * firmware upgrade a row in upgrade state needs, while seats are left. The list is loaded each
 * time the dialog starts; replies that come after it stopped are dropped by the subclasses
 * through mVisible.
 */
public abstract class BaseBindDeviceDialog extends Dialog {
    protected final List<Device> mDevices = new ArrayList<>();
    protected BCRecyclerAdapter mRecyclerAdapter;
    protected LoadDataView mLoadDataView;
    protected TextView mTvSeats;
    protected int mSeatsLeft;
    protected boolean mVisible;
    /**
     * Some device was bound while the dialog was open.
     */
    protected boolean changed;

    public BaseBindDeviceDialog(Context context) {
        super(context);
    }

    protected abstract void doUpgrade(int index);

    protected abstract void doBindDevice(int index);

    protected abstract void refreshUi();

    protected abstract void setWillRefreshOnBack(boolean changed);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bind_device_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mTvSeats = (TextView) findViewById(R.id.tv_seats);
        mLoadDataView = (LoadDataView) findViewById(R.id.load_data_view);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUi();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                BaseBindDeviceDialog.this.onItemClick(v, index);
            }
        });
        recyclerView.setAdapter(mRecyclerAdapter);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
        refreshUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVisible = false;
        setWillRefreshOnBack(changed);
    }

    /**
     * A row that needs new firmware offers the upgrade; any other row that is not added yet is
     * bound while a seat is left. Rows past the devices (the bind button) do nothing here.
     */
    protected void onItemClick(View view, int index) {
        if (index < 0 || index >= mDevices.size()) {
            return;
        }
        Viewable item = mRecyclerAdapter.getData().get(index);
        if (item instanceof AddDeviceItem1) {
            int status = ((AddDeviceItem1) item).getAddStatus();
            if (status == AddDeviceItem1.ADD_STATUS_UPGADE) {
                doUpgrade(index);
                return;
            }
            if (status != AddDeviceItem1.ADD_STATUS_ENABLE) {
                return;
            }
        } else if (item instanceof AddDeviceItem) {
            AddDeviceItem row = (AddDeviceItem) item;
            if (row.getBindStatus() == AddDeviceItem.BIND_STATUS_UPGRADE) {
                doUpgrade(index);
                return;
            }
            if (row.getBgStatus() != AddDeviceItem.BG_STATUS_NORMAL) {
                return;
            }
        }
        if (mSeatsLeft > 0) {
            doBindDevice(index);
        }
    }

    /**
     * The row spins until its bind answers.
     */
    protected void bindLoading(int index) {
        if (index < 0 || index >= mRecyclerAdapter.getData().size()) {
            return;
        }
        Viewable item = mRecyclerAdapter.getData().get(index);
        if (item instanceof AddDeviceItem1) {
            ((AddDeviceItem1) item).setError(null);
            ((AddDeviceItem1) item).setAddStatus(AddDeviceItem1.ADD_STATUS_PROGRESS);
        } else if (item instanceof AddDeviceItem) {
            ((AddDeviceItem) item).setBgStatus(AddDeviceItem.BG_STATUS_SELECTED_LOADING);
        }
        mRecyclerAdapter.setItem(index, item);
    }

    /**
     * The row can be tried again and says why it failed: bindStatus 1 the bind failed, 3 the
     * device is bound to an account already.
     */
    protected void bindFail(int bindStatus, int index) {
        if (index < 0 || index >= mRecyclerAdapter.getData().size()) {
            return;
        }
        Viewable item = mRecyclerAdapter.getData().get(index);
        if (item instanceof AddDeviceItem1) {
            ((AddDeviceItem1) item).setAddStatus(AddDeviceItem1.ADD_STATUS_ENABLE);
            ((AddDeviceItem1) item).setError(Utility.getResString(bindStatus == AddDeviceItem.BIND_STATUS_BINDED
                    ? R.string.cloud_store_settings_page_bind_by_others : R.string.cloud_store_settings_page_bind_failed));
        } else if (item instanceof AddDeviceItem) {
            ((AddDeviceItem) item).setBgStatus(AddDeviceItem.BG_STATUS_NORMAL);
            ((AddDeviceItem) item).setBindStatus(bindStatus);
        }
        mRecyclerAdapter.setItem(index, item);
    }
}
