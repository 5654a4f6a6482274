/*
 * Opens with the channel's name from the app, then reads the channel's OSD from the device and
 * replaces the edit text with the name the device holds. Saving builds a new OSDData from the
 * loaded one with the typed name and sends its parts as the OSD set command. On success the new
 * OSD is kept in the channel's remote manager and the name is written to the channel's database
 * row before the page closes. Each command's callback is kept in a field so onDestroy can
 * unregister both.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.util.Utility;

import java.nio.charset.StandardCharsets;

/**
 * Renames the edit channel (GlobalAppManager.getEditChannel) on its device: the camera's name is
 * part of its OSD, so the OSD is read first and sent back with only the name changed; the app
 * keeps the new name too.
 */
public class EditCameraNameFragment extends BaseEditNameFragment {
    private Channel mChannel;
    private NameCommand mGetCallback;
    private NameCommand mSetCallback;

    @Override
    protected int getTitleRes() {
        return R.string.display_page_camera_name_item_label;
    }

    @Override
    protected String initTarget() {
        mChannel = getGlobalEditChannel();
        return mChannel.getChannelName();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The OSD load starts only once the views exist, because its success writes into
        // mNameEdit.
        loadOsd();
    }

    private void loadOsd() {
        setNavProgress(true);
        mGetCallback = new NameCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetOSDJni();
            }

            @Override
            public void successCallback(Object callbackObj, int ret) {
                setNavProgress(false);
                // The device's name replaces the one from initTarget, so editing starts from what
                // the device holds.
                mNameEdit.setText(mChannel.getChannelRemoteManager().getOSDData().getChannelName());
            }
        };
        mChannel.getDevice().postAsync(mGetCallback, BC_CMD_E.E_BC_CMD_GET_OSD, mChannel, mGetCallback);
    }

    @Override
    protected void save(final String name) {
        final OSDData current = mChannel.getChannelRemoteManager().getOSDData();
        if (TextUtils.isEmpty(name)) {
            Utility.showToast(R.string.common_view_string_cannot_be_blank);
            return;
        }
        // If the OSD never loaded, there is nothing to take the other display settings from, so
        // nothing is sent.
        if (current == null) {
            showFailed();
            return;
        }
        // Every display setting is copied from the loaded OSD; only the name changes.
        final OSDData osd = new OSDData(name, current.getIsDisplayName(), current.getNamePos(), current.getIsDisPlayDate(),
                current.getDatePosition(), current.isUseBackground(), current.isWaterMask());
        setNavProgress(true);
        mSetCallback = new NameCommand() {
            @Override
            public int sendCommand() {
                // The name goes as UTF-8 bytes; the remaining arguments are the ones copied from
                // the loaded OSD.
                return mChannel.remoteSetOSDJni(name.getBytes(StandardCharsets.UTF_8), osd.getIsDisplayName(),
                        osd.getNamePos(), osd.getIsDisPlayDate(), osd.getDatePosition(), osd.isUseBackground(),
                        osd.isWaterMask());
            }

            @Override
            public void successCallback(Object callbackObj, int ret) {
                mChannel.getChannelRemoteManager().setOSDData(osd);
                // The app's own record of the channel is changed only after the device confirms.
                mChannel.getDBChannelInfo().setChannelName(name);
                GlobalAppManager.getInstance().updateChannelInfoInDB(mChannel.getDBChannelInfo());
                setNavProgress(false);
                onBackPressed();
            }
        };
        mChannel.getDevice().postAsync(mSetCallback, BC_CMD_E.E_BC_CMD_SET_OSD, mChannel, mSetCallback);
    }

    @Override
    public void onDestroy() {
        // Either field is null until its command has been built.
        UIHandler.getInstance().removeCallback(mChannel, mGetCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetCallback);
        super.onDestroy();
    }
}
