package com.android.bc.deviceconfig;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.event.DeviceLoginEvent;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Runs a device list action once its device is logged in. A logged-in device runs it at once; any
 * other device is opened first. A wrong password opens the re-login page and hands the operation
 * back for a replay, a device still to be set up goes to the setup wizard (admins only), and any
 * other failure goes to the event's failure path.
 */
public class OperationProcessor {
    private static final String TAG = "OperationProcessor";

    private final Activity mActivity;
    private final ProcessDelegate mDelegate;

    public OperationProcessor(Activity activity, ProcessDelegate delegate) {
        mActivity = activity;
        mDelegate = delegate;
    }

    public void processOperation(final DeviceLoginEvent event, final Operation operation) {
        final Device device = operation.getDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && device.isHasAbilityData()) {
            onLoggedIn(event, device);
            return;
        }
        // The row shows the opening state while the login runs.
        notifyLoginState(device);
        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                notifyLoginState(device);
                onLoggedIn(event, device);
            }

            @Override
            public void onError(int reason) {
                Log.d(TAG, "open failed for operation " + operation.getOperation() + ": " + reason);
                notifyLoginState(device);
                event.onLoginFail();
            }

            @Override
            public void onWrongPassword() {
                notifyLoginState(device);
                mDelegate.sendBackUnhandledOperation(operation);
                GlobalAppManager.getInstance().setEditDevice(device);
                mDelegate.gotoFragmentForDevice(new ReLoginFragment(), device);
            }
        });
    }

    /**
     * A device that still shows the setup wizard is set up first when the user is admin; the
     * action itself is not run then.
     */
    private void onLoggedIn(DeviceLoginEvent event, Device device) {
        if (device.getIsShowSetupWizard() && device.getHasAdminPermission()) {
            Intent intent = new Intent(mActivity, InitDeviceActivity.class);
            intent.putExtra("DEVICE_OBJ", device);
            mActivity.startActivity(intent);
            DeviceListFragment.closeBatteryDevicesExcept(device);
            return;
        }
        event.onLoginSuccess();
    }

    private void notifyLoginState(Device device) {
        Payload payload = Payload.obtain();
        payload.setChannelSortedIndex(-1);
        payload.setViewType(1);
        mDelegate.notifyRefreshForDevice(device, payload);
        // The delegate reads the payload during the call.
        payload.recycleUnchecked();
    }

    public interface ProcessDelegate {
        /**
         * The operation waits for a login the user must fix; it may be replayed later.
         */
        void sendBackUnhandledOperation(Operation operation);

        void gotoFragmentForDevice(BCFragment fragment, Device device);

        void notifyRefreshForDevice(Device device, Payload payLoad);
    }
}
