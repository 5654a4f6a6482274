/*
 * Builds one BaseCard plus an add-camera button for each base station in the global device list,
 * and loads each card's data from its device. Each time the tab becomes visible, the old cards are
 * unhooked and removed and the list is rebuilt from scratch; onDestroy does the same cleanup.
 * Loading a card opens the device, asks it for disk info, then posts the bind-info query to the
 * device, while a MultiTaskStateMonitor waits for both commands before redrawing the card. The
 * add-camera dialog works on the base set as the edit device and reloads that card when dismissed.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteSettingsFragment;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The base station tab: a BaseCard for each base station (its cameras and storage) with a button
 * that binds cameras to it (AddDeviceToBaseDialog). Cards are built again each time the tab
 * shows; each base is opened and asked for its disks and bindings.
 */
public class BaseGuideFragment extends BCFragment {
    private LinearLayout mCardContainer;
    private View mEmptyView;
    /**
     * Cards currently shown, kept so their callbacks can be removed before their views are
     * dropped.
     */
    private final List<BaseCard> mCards = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCardContainer = (LinearLayout) view.findViewById(R.id.ll_base_cards);
        mEmptyView = view.findViewById(R.id.ll_container);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        refreshCards();
    }

    @Override
    public void onDestroy() {
        removeCards();
        super.onDestroy();
    }

    private void removeCards() {
        for (BaseCard card : mCards) {
            // Each card was built with mUIHandler; its callbacks are removed before the card is
            // discarded.
            card.removeCallback();
        }
        mCards.clear();
        mCardContainer.removeAllViews();
    }

    private void refreshCards() {
        removeCards();
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            if (device.getIsBaseStationDevice()) {
                // mCards.size() before the add is this card's position among base cards, not its
                // index in the device list or in the container, which also holds the buttons.
                addCard(device, mCards.size());
            }
        }
        // The empty view shows only when no device in the list is a base station.
        mEmptyView.setVisibility(mCards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addCard(final Device base, final int position) {
        final BaseCard card = new BaseCard(getContext(), base, mUIHandler, new BaseCard.BaseCardDelegate() {
            @Override
            public void goToBaseSettingFragment() {
                // The settings page is opened for the device and channel set in GlobalAppManager,
                // so both are set before navigating.
                base.initRemoteManagerOfDeviceAndChannels();
                GlobalAppManager.getInstance().setEditDevice(base);
                GlobalAppManager.getInstance().setEditChannel(null);
                goToSubFragment(new RemoteSettingsFragment());
            }

            @Override
            public void loadFailed(int position) {
                // The failing position is not used; a toast is the only response.
                Utility.showToast(R.string.common_failed_to_get_info);
            }
        });
        mCards.add(card);
        mCardContainer.addView(card);

        Button addCamera = new Button(getContext());
        addCamera.setText(String.format(Utility.getResString(R.string.devices_page_add_camera_to_base_tip), base.getDeviceName()));
        addCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given only a context, and the edit device is set to this base just
                // before it opens.
                GlobalAppManager.getInstance().setEditDevice(base);
                AddDeviceToBaseDialog dialog = new AddDeviceToBaseDialog(getContext());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reloads the card on every dismiss, whether or not cameras were added.
                        loadCard(base, card, position);
                    }
                });
                dialog.show();
            }
        });
        mCardContainer.addView(addCamera);
        // First load of the card right after its views are added.
        loadCard(base, card, position);
    }

    /**
     * The card refreshes once both the disks and the bindings have answered.
     */
    private void loadCard(final Device base, final BaseCard card, final int position) {
        // Each load gives the card a new monitor.
        MultiTaskStateMonitor monitor = new MultiTaskStateMonitor();
        card.setBaseMultiTaskStateMonitor(monitor);
        // Tracks the disk-config and bind-info commands by value; the listener ignores
        // isAllSuccess, so the card redraws even when one of them failed.
        monitor.setMonitorMulTasks(new ArrayList<>(Arrays.asList(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue(),
                BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO.getValue())), new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                card.refreshBaseCard();
            }
        });
        base.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // Disk data is asked for at once; the bind query is posted to the device with the
                // card's position, so it runs later.
                card.getBaseCardData();
                base.post(new Runnable() {
                    @Override
                    public void run() {
                        card.getBindInfoData(position);
                    }
                });
            }

            @Override
            public void onError(int ret) {
                // An open error and a wrong password both go to the delegate's loadFailed with the
                // card's position.
                card.baseCardDelegate.loadFailed(position);
            }

            @Override
            public void onWrongPassword() {
                card.baseCardDelegate.loadFailed(position);
            }
        });
    }
}
