package com.android.bc.sdkdata.device;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;

/**
 * Connection state of a device. Each state carries the text the device list shows for it, so two
 * states compare equal by text only when they are the same state.
 */
public enum BC_DEVICE_STATE_E {
    BC_DEVICE_STATE_CLOSED(R.string.device_state_closed),
    BC_DEVICE_STATE_OPENING(R.string.device_state_opening),
    BC_DEVICE_STATE_OPEN_SUCCEED(R.string.device_state_open_succeed),
    BC_DEVICE_STATE_OPEN_FAILED(R.string.device_state_open_failed),
    BC_DEVICE_STATE_PASSWORD_ERROR(R.string.common_password_error);

    private final int mStateStringRes;

    BC_DEVICE_STATE_E(int stateStringRes) {
        mStateStringRes = stateStringRes;
    }

    public String getStateString() {
        return GlobalApplication.getInstance().getString(mStateStringRes);
    }
}
