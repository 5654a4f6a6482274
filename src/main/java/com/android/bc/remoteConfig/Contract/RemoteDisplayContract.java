/*
 * Declares the presenter/view contract for the display settings page, covering ISP image settings,
 * OSD overlay data and camera mode. The presenter loads data and sends each group through its own
 * set method. The view gets one UI setter per feature, each taking a support flag, plus load
 * callbacks and one failure callback for each group that can be saved.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

public interface RemoteDisplayContract {
    interface presenter {
        CameraISPData getTempISP();

        OSDData getTempOSD();

        CameraModeInfo getTempCameraModeData();

        /**
         * Each of the four set methods here has a view failure callback whose name matches it, for
         * example setOsdData and showSetOsdFailedUi.
         */
        void getData();

        void setIspData();

        void setAdvanceIspData();

        void setCameraModeData();

        void removeCallback();

        void setOsdData();

        Channel getSelectedChannel();

        Device getSelectedDevice();
    }

    interface View {
        void setPresenter(RemoteDisplayContract.presenter presenter);

        /**
         * The Boolean wrappers here allow null, unlike the primitive support flags that the ISP
         * setters further down take.
         */
        void setModeUi(Boolean isUsbSupport, CameraModeInfo cameraModeInfo);

        void setRotationAndMirroringUi(Boolean isRotate, Boolean isMirror, Boolean isFlip, Boolean isReverse);

        void setTextBackgroundUi(Boolean isSupport, Boolean isHideDateTextBg);

        void setWaterMaskUi(Boolean isSupport, Boolean isEnableWaterMask);

        void setDatePositionUi(Boolean isSupport);

        void setNamePositionUi(boolean isSupport);

        void set3dUi(boolean isSupport, CameraISPData Isp);

        void setExposureUi(boolean isSupport, CameraISPData Isp);

        void setAntiFlickUi(boolean isSupport, CameraISPData Isp);

        void setGrayUi(boolean isSupport, CameraISPData Isp);

        void setBalanceUi(boolean isSupport, CameraISPData Isp);

        void setBacklightUi(boolean isSupport, CameraISPData Isp);

        void loadSuccess();

        void loadFail();

        void showSetIpsFailedUi();

        void showSetAdvanceIspFailedUi();

        void showSetCameraModeFailedUi();

        void showSetOsdFailedUi();
    }
}
