/*
 * Holds the selection and status logic shared by pages that bind a list of devices, and leaves
 * loading, binding, upgrading and refresh-on-back to subclasses through four abstract hooks. Row
 * state lives only in the adapter's data: each AddDeviceItem carries a bg status (normal,
 * selected, selected-loading, success) and a bind status, and every count is recounted from those
 * rows. A tap goes through onRowClick, which toggles a selection within mSeatsLeft, asks for an
 * upgrade, or hands the BindItem's style to doBindDevices or back. Subclasses report bind progress
 * through bindLoading, bindFail, setButtonItem, isAllSuccess and refreshCountText.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.BindItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A page listing devices to bind together: taps select rows (AddDeviceItem, row i is
 * mDevices.get(i)) up to mSeatsLeft, and the bind button under them (a BindItem, the last row)
 * binds the selection, or closes the page once all are bound. The list is loaded the first time
 * the page shows.
 */
public abstract class BaseBindDeviceFragment extends BCFragment {
    /**
     * Filled by subclasses in row order; onRowClick ignores an AddDeviceItem tap whose index is
     * not below this list's size.
     */
    protected final List<Device> mDevices = new ArrayList<>();
    protected BCRecyclerAdapter mRecyclerAdapter;
    protected LoadDataView mLoadDataView;
    /**
     * Caps the number of selected rows: with 2 seats and 2 rows already selected, tapping a third
     * normal row does nothing.
     */
    protected int mSeatsLeft;
    /**
     * Binds sent by the last press of the bind button.
     */
    protected int unhandledRequestCount;
    /**
     * Some device was bound while the page was open.
     */
    protected boolean changed;
    private TextView mTvCount;
    /**
     * Set on the first visible call, so the list loads once per instance; later loads come only
     * from the retry button.
     */
    private boolean mIsListRequested;

    /**
     * Receives changed on every back press, telling the page being returned to whether to reload.
     */
    protected abstract void setWillRefreshOnBack(boolean isWillRefresh);

    /**
     * Runs on the first show and again from the load view's retry button.
     */
    protected abstract void refreshUi();

    /**
     * Receives the tapped row index when that row's bind status asks for an upgrade instead of a
     * selection.
     */
    protected abstract void doUpgrade(int index);

    /**
     * Called when a style-0 bind button is tapped; the selected rows are found through their bg
     * status.
     */
    protected abstract void doBindDevices();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bind_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.cloudui_add_devices_title);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvCount = (TextView) view.findViewById(R.id.tv_count);
        mLoadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUi();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with null data; subclasses load the rows, and getData() is read again on every
        // tap and count.
        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                onRowClick(index);
            }
        });
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (!mIsListRequested) {
            mIsListRequested = true;
            refreshUi();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The flag is passed before leaving, so the previous page reloads only when a bind
        // happened here.
        setWillRefreshOnBack(changed);
        backToLastFragment();
        return true;
    }

    private void onRowClick(int index) {
        // An out-of-range index becomes null, which fails every instanceof check below, so the tap
        // is dropped.
        Viewable item = index < 0 || index >= mRecyclerAdapter.getData().size() ? null : mRecyclerAdapter.getData().get(index);
        if (item instanceof BindItem) {
            int style = ((BindItem) item).getStyle();
            // Style 0 binds, style 1 closes the page; a BindItem of any other style swallows the
            // tap.
            if (style == 0) {
                doBindDevices();
            } else if (style == 1) {
                onBackPressed();
            }
            return;
        }
        // Taps on other row types, or on device rows past mDevices, do nothing.
        if (!(item instanceof AddDeviceItem) || index >= mDevices.size()) {
            return;
        }
        AddDeviceItem row = (AddDeviceItem) item;
        // Rows marked for upgrade are never selected; the tap goes to the subclass instead.
        if (row.getBindStatus() == AddDeviceItem.BIND_STATUS_UPGRADE) {
            doUpgrade(index);
            return;
        }
        // Selected rows unselect; normal rows select only while seats remain; rows that are
        // loading or bound, and a full list, return before the redraw.
        if (row.getBgStatus() == AddDeviceItem.BG_STATUS_SELECTED) {
            row.setBgStatus(AddDeviceItem.BG_STATUS_NORMAL);
        } else if (row.getBgStatus() == AddDeviceItem.BG_STATUS_NORMAL && countRows(AddDeviceItem.BG_STATUS_SELECTED) < mSeatsLeft) {
            row.setBgStatus(AddDeviceItem.BG_STATUS_SELECTED);
        } else {
            return;
        }
        // Writes the row back so the adapter redraws it, then recounts the header text.
        mRecyclerAdapter.setItem(index, row);
        refreshCountText();
    }

    private int countRows(int bgStatus) {
        int count = 0;
        for (Viewable item : mRecyclerAdapter.getData()) {
            // Non-device rows such as the bind button are never counted.
            if (item instanceof AddDeviceItem && ((AddDeviceItem) item).getBgStatus() == bgStatus) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows how many rows are selected and how many are bound.
     */
    protected void refreshCountText() {
        // The format string gets the selected count first and the bound count second, each
        // recounted over all rows.
        mTvCount.setText(String.format(Utility.getResString(R.string.cloudui_bind_count),
                countRows(AddDeviceItem.BG_STATUS_SELECTED), countRows(AddDeviceItem.BG_STATUS_SUCCESS)));
    }

    /**
     * Gives the bind button (the last BindItem) a new style.
     */
    protected void setButtonItem(int style) {
        List<Viewable> data = mRecyclerAdapter.getData();
        // Searches from the end because the button is the last row; with no BindItem nothing
        // changes. A new BindItem replaces the old one.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i) instanceof BindItem) {
                mRecyclerAdapter.setItem(i, new BindItem(style));
                return;
            }
        }
    }

    /**
     * Every bind sent has succeeded: none is selected, running or failed, and some row is bound.
     */
    protected boolean isAllSuccess() {
        for (Viewable item : mRecyclerAdapter.getData()) {
            if (item instanceof AddDeviceItem) {
                AddDeviceItem row = (AddDeviceItem) item;
                // A failed row is set back to normal by bindFail, so its failure shows only in the
                // bind status, which is checked here.
                if (row.getBgStatus() == AddDeviceItem.BG_STATUS_SELECTED || row.getBgStatus() == AddDeviceItem.BG_STATUS_SELECTED_LOADING
                        || row.getBindStatus() == AddDeviceItem.BIND_STATUS_FAIL) {
                    return false;
                }
            }
        }
        // With nothing selected, loading or failed but also nothing bound, e.g. before any bind,
        // the result is false.
        return countRows(AddDeviceItem.BG_STATUS_SUCCESS) > 0;
    }

    protected void bindLoading(int index) {
        // Indexes outside the current rows are ignored.
        if (index < 0 || index >= mRecyclerAdapter.getData().size()) {
            return;
        }
        Viewable item = mRecyclerAdapter.getData().get(index);
        // Any earlier failure mark is cleared before the row shows loading; the count text is left
        // as it is.
        if (item instanceof AddDeviceItem) {
            ((AddDeviceItem) item).setBindStatus(AddDeviceItem.BIND_STATUS_NONE);
            ((AddDeviceItem) item).setBgStatus(AddDeviceItem.BG_STATUS_SELECTED_LOADING);
            mRecyclerAdapter.setItem(index, item);
        }
    }

    /**
     * The row is unselected and says why: bindStatus 1 the bind failed, 3 bound elsewhere.
     */
    protected void bindFail(int bindStatus, int index) {
        if (index < 0 || index >= mRecyclerAdapter.getData().size()) {
            return;
        }
        Viewable item = mRecyclerAdapter.getData().get(index);
        if (item instanceof AddDeviceItem) {
            ((AddDeviceItem) item).setBgStatus(AddDeviceItem.BG_STATUS_NORMAL);
            ((AddDeviceItem) item).setBindStatus(bindStatus);
            // Back to normal, the row no longer fills a seat, and the refreshed count drops it
            // from the selected number.
            mRecyclerAdapter.setItem(index, item);
            refreshCountText();
        }
    }
}
