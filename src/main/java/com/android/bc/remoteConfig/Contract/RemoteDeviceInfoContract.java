/*
 * Defines the presenter/view pair for the device info page: the view receives its presenter, and
 * the presenter fetches data and then hands the view either system, SIM module and network state
 * results or a failure notice.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

public interface RemoteDeviceInfoContract {
    interface presenter {
        void getData();

        void removeCallback();

        boolean getHasAdminPermission();
    }

    interface View {
        void setPresenter(presenter presenter);

        void showGetInfoFailed();

        void refreshAfterGetData(SystemInfo systemInfo,
                                 SimModuleInfo simModuleInfo,
                                 NetworkStateInfo networkStateInfo);
    }
}
