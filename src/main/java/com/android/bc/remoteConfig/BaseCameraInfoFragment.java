/*
 * Builds every row once in onViewCreated from the edit channel. onFragmentVisible refreshes only
 * the name, so the page picks up a change saved in EditCameraNameFragment. The UID and battery
 * rows are hidden rather than removed when they don't apply, and back goes straight to the
 * previous fragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.util.Utility;

/**
 * The edit channel's camera (GlobalAppManager.getEditChannel) as the device list opens it: its
 * name, which an administrator can change, the UID of a camera bound to a base station and a
 * battery camera's charge.
 */
public class BaseCameraInfoFragment extends BCFragment {
    private Channel mChannel;
    private TextView mName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_camera_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChannel = getGlobalEditChannel();
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.base_camera_info_nav);
        mBCNavigationBar.setTitle(R.string.base_camera_info_title);
        // INVISIBLE rather than GONE, so the unused right button still keeps its space in the bar.
        mBCNavigationBar.getRightButton().setVisibility(View.INVISIBLE);
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mName = (TextView) view.findViewById(R.id.base_camera_info_name);
        view.findViewById(R.id.base_camera_info_name_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-administrators get a toast and never reach the name editor.
                if (!mChannel.getDevice().getHasAdminPermission()) {
                    Utility.showToast(R.string.common_no_admin_permission_message);
                    return;
                }
                goToSubFragment(new EditCameraNameFragment());
            }
        });
        // The UID text below is set even when this row is hidden.
        view.findViewById(R.id.base_camera_info_uid_row)
                .setVisibility(mChannel.getIsBaseBindingChannel() ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.base_camera_info_uid)).setText(mChannel.getBaseBindingChannelUID());
        view.findViewById(R.id.base_camera_info_battery_row)
                .setVisibility(mChannel.isBatteryCamera() && mChannel.getBatteryPercent() >= 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.base_camera_info_battery))
                .setText(getString(R.string.base_camera_info_battery_percent, mChannel.getBatteryPercent()));
    }

    /**
     * Shown again after the name editor closes, with the name it saved.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The name is set here rather than in onViewCreated, so each return to this page reads the
        // channel's current name.
        mName.setText(mChannel.getChannelName());
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
