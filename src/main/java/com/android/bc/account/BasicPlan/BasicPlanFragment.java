/*
 * Builds the cloud plan page from two sources. The Subscription handed in through setSubscription
 * fills the plan name and status once, when the view is created. A UserStoragePlanRequest answer
 * fills the seat, storage and expiry lines and the device list. Loading is driven by
 * mWillRefreshOnBack, which starts true and which other pages set through the static setter.
 * mPlanDeviceUids and the adapter's names are filled from one list in one order, so a row position
 * picks its uid. At most one plan request is live: a new load, or onDestroy, cancels the old one.
 */
package com.android.bc.account.BasicPlan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.CloudStorage.SingleSelectAdapter;
import com.android.bc.R;
import com.android.bc.account.view.AddCloudDeviceDialog;
import com.android.bc.account.view.CloudConfigUploadFragment;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.account.view.CloudShopFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's storage plan: its name and state, seats and space used, expiry, and the devices on
 * it. A device opens its cloud upload settings; devices are added through AddCloudDeviceDialog
 * and plans are bought in the shop. The plan is read again when a page over this one asks for it
 * (setWillRefreshOnBack) and after the add dialog closes.
 */
public class BasicPlanFragment extends BCFragment {
    /**
     * Read only in refreshSubscription, which runs from onViewCreated, so it must be set before
     * the view is created to be shown.
     */
    private Subscription mSubscription;
    /**
     * Starts true so that the first onFragmentVisible loads the plan; cleared each time a load is
     * started that way.
     */
    private boolean mWillRefreshOnBack = true;
    /**
     * The live request, kept so that a newer load or onDestroy can cancel it.
     */
    private UserStoragePlanRequest mPlanRequest;
    /**
     * Holds uids in the same order as the names given to mDeviceAdapter, so a row position indexes
     * this list directly.
     */
    private final List<String> mPlanDeviceUids = new ArrayList<>();
    private SingleSelectAdapter mDeviceAdapter;
    private TextView mTvPlanName;
    private TextView mTvStatus;
    private TextView mTvDevices;
    private TextView mTvStorage;
    private TextView mTvExpire;

    public void setSubscription(Subscription subscription) {
        mSubscription = subscription;
    }

    /**
     * Tells the plan page under the given page whether to read the plan again when it shows.
     */
    public static void setWillRefreshOnBack(BCFragment fragment, boolean willRefresh) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // A page that is not attached to a fragment manager has no sibling pages to reach, so
        // nothing is set.
        if (fragmentManager == null) {
            return;
        }
        // Every BasicPlanFragment in the same manager gets the flag, so if several are stacked,
        // each reloads when it is next shown.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof BasicPlanFragment) {
                ((BasicPlanFragment) f).mWillRefreshOnBack = willRefresh;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.basic_plan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setTitle(R.string.cloud_store_settings_title);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvPlanName = (TextView) view.findViewById(R.id.tv_plan_name);
        mTvStatus = (TextView) view.findViewById(R.id.tv_plan_status);
        mTvDevices = (TextView) view.findViewById(R.id.tv_plan_devices);
        mTvStorage = (TextView) view.findViewById(R.id.tv_plan_storage);
        mTvExpire = (TextView) view.findViewById(R.id.tv_plan_expire);

        RecyclerView deviceList = (RecyclerView) view.findViewById(R.id.recycler_view);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        mDeviceAdapter = new SingleSelectAdapter(getContext());
        mDeviceAdapter.setOnItemClickListener(new SingleSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, boolean needFetchData) {
                // position counts rows of the names set by loadPlan, which match mPlanDeviceUids
                // index for index; needFetchData is not used.
                goToDeviceConfig(mPlanDeviceUids.get(position));
            }
        });
        deviceList.setAdapter(mDeviceAdapter);

        view.findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCloudDeviceDialog dialog = new AddCloudDeviceDialog(getContext());
                // Closing the add dialog always reloads, whether or not a device was added, so the
                // seat count and list show whatever the dialog changed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadPlan();
                    }
                });
                dialog.show();
            }
        });
        view.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudShopFragment shopFragment = new CloudShopFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SHOP_URL_KEY", CloudGuideFragment.BUY_PLAN_URL);
                bundle.putString("SHOP_TITLE_KEY", Utility.getResString(R.string.cloud_settings_plan_buy_plan));
                bundle.putInt("SHOP_MODE_KEY", 1);
                shopFragment.setArguments(bundle);
                goToSubFragment(shopFragment);
            }
        });
        // Fills name and status from mSubscription right away; the seat, storage and expiry lines
        // keep the layout's text until loadPlan answers.
        refreshSubscription();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The flag is cleared before loading, so coming back to the page again without a new
        // setWillRefreshOnBack(true) keeps the data shown.
        if (mWillRefreshOnBack) {
            mWillRefreshOnBack = false;
            loadPlan();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling drops the pending answer; the callbacks also check getView() in case an
        // answer still arrives after the view is gone.
        if (mPlanRequest != null) {
            mPlanRequest.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always handled here by returning to the previous page, and true stops the event
        // going further.
        backToLastFragment();
        return true;
    }

    private void refreshSubscription() {
        // A missing subscription and a subscription without a plan are both shown as no plan, with
        // an empty status.
        if (mSubscription == null || mSubscription.getPlan() == null) {
            mTvPlanName.setText(R.string.cloudui_plan_none);
            mTvStatus.setText("");
            return;
        }
        mTvPlanName.setText(mSubscription.getPlan().getTitle());
        // Any subscription not marked active, such as one pending payment, shows the expired
        // string.
        mTvStatus.setText(mSubscription.getIsActive() ? R.string.cloudui_plan_active : R.string.common_time_expired);
    }

    private void loadPlan() {
        // The earlier request is cancelled so that an older answer cannot arrive later and
        // overwrite newer data.
        if (mPlanRequest != null) {
            mPlanRequest.cancelTask();
        }
        mPlanRequest = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                // The answer can come after the view was destroyed; its text views would then
                // belong to a dead layout, so the answer is dropped.
                if (getView() == null) {
                    return;
                }
                // A null device list counts as empty, so the count shows 0 and the list is cleared
                // instead of failing.
                List<String> devices = bean.getDevices() == null ? new ArrayList<String>() : bean.getDevices();
                // The format gets the number of devices on the plan and then the seats: 2 devices
                // on a 4-seat plan passes 2 and 4.
                mTvDevices.setText(String.format(Utility.getResString(R.string.cloudui_plan_devices), devices.size(), bean.getDeviceQuantity()));
                // Used space and capacity are byte counts, and each goes through
                // Utility.convertCapacity before formatting.
                mTvStorage.setText(String.format(Utility.getResString(R.string.cloudui_plan_storage),
                        Utility.convertCapacity(bean.getUsedSpace()), Utility.convertCapacity(bean.getCapacity())));
                mTvExpire.setText(String.format(Utility.getResString(R.string.cloudui_plan_expire), bean.getExpiredAt()));
                // Refilled before the adapter gets its names, so the row-to-uid mapping never lags
                // the list on screen.
                mPlanDeviceUids.clear();
                mPlanDeviceUids.addAll(devices);
                List<String> names = new ArrayList<>();
                for (String uid : devices) {
                    Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
                    // A uid this phone does not know is shown as the uid itself, which keeps one
                    // name per entry of mPlanDeviceUids.
                    names.add(device == null ? uid : device.getDeviceName());
                }
                mDeviceAdapter.setModel(names, -1);
            }

            @Override
            public void onReject(int error, String errorStr) {
                if (getView() == null) {
                    return;
                }
                // 32782: no paid plan, so nothing is on it.
                mTvDevices.setText(error == 32782 ? Utility.getResString(R.string.cloudui_plan_none) : errorStr);
                // On any error the storage and expiry lines are blanked and the list emptied, so
                // nothing from an earlier load stays on screen.
                mTvStorage.setText("");
                mTvExpire.setText("");
                mPlanDeviceUids.clear();
                mDeviceAdapter.setModel(new ArrayList<String>(), -1);
            }
        });
        mPlanRequest.sendRequestAsync();
    }

    /**
     * The upload settings work on the current device, so a plan device this phone does not know
     * cannot be set up here, only removed from the plan.
     */
    private void goToDeviceConfig(String uid) {
        // The uid is looked up again at tap time. A device the phone does not know gives null,
        // which is set as the edit device, and the uid is used for the title.
        Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        GlobalAppManager.getInstance().setEditDevice(device);
        CloudConfigUploadFragment fragment = new CloudConfigUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", device == null ? uid : device.getDeviceName());
        bundle.putString("DEVICE_UID", uid);
        fragment.setArguments(bundle);
        goToSubFragment(fragment);
    }
}
