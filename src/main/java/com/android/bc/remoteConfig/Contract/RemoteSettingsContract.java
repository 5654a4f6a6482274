/*
 * Declares the presenter/view contract for a device's remote settings page, plus the RecyclerView
 * position constants it uses. The presenter logs in, reads and writes LED, sound and push state,
 * and deletes the device. The view toggles which entries are visible and switches between loaded,
 * retry, password error, uninitialized and battery layouts. It also reports the outcome of each
 * write back to the user.
 */
package com.android.bc.remoteConfig.Contract;

import android.app.Activity;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

public interface RemoteSettingsContract {
    interface presenter {
        void setEditingChannel(Channel editingChannel);

        void login();

        void getLEDData();

        void getSoundOpenData();

        /**
         * The LED state travels as an int, and refreshUiOnSetLedFinish receives that same value
         * back together with the success flag.
         */
        void setLedData(int currentCheckState, boolean isHuman, boolean isFromHuman);

        void setSoundOpenData(boolean soundState);

        void setPushData(boolean pushState);

        void removeAllCallBack();

        void deleteDevice();

        boolean getIsSupportWifi();

        boolean getIsShowShare();


    }

     interface View {
        void backLastFragment();

         /**
          * Takes one flag per settings entry in a fixed positional order; because all thirteen
          * arguments are booleans, swapping two of them still compiles, so callers must keep to
          * this order.
          */
         void setViewsVisibility(boolean ledBtnVisibility,
                                               boolean pushBtnVisibility,
                                               boolean audioBtnVisibility,
                                               boolean shareBtnVisibility,
                                               boolean nightBtnVisibility,
                                               boolean batteryBtnVisibility,
                                               boolean wifiBtnVisibility,
                                               boolean alarmBtnVisibility,
                                               boolean motionDetectBtnVisibility,
                                               boolean pirBtnVisibility,
                                               boolean recordPlanBtnVisibility,
                                               boolean timeBtnVisibility,
                                               boolean deleteDevBtnVisibility);

         void showAllVideoLossUi();

         void refreshUiAfterSetPush(boolean isSetPushSuccess, boolean isSetPushState);

         void refreshUiOnSetLedFinish(int currentCheckState, boolean isSetLedSuccess);

         void PushWaring();

         void setPushUi(boolean visibility);

         void setShareUi(boolean b);

         void showNotAdminLayout();

         void setPresenter(presenter presenter);

         void refreshUiOnSetSoundEncodeFinish(boolean isSetSoundEncodeSuccess);

         void showDeleteDeviceFailedUi();

         void setUninitializedLayoutAfterLoaded();

         void setPasswordErrorLayoutAfterLoaded();

         void setRetryLayoutAfterLoaded();

         void showAllVideoLostLayout();

         /**
          * Each flag tells whether the matching initial read succeeded, so the view gets all five
          * outcomes in a single call.
          */
         void refreshAfterLoaded(boolean isGetLedSuccess, boolean isGetPushSuccess, boolean isGetSoundEncodeSuccess, boolean isGetAiMDStateSuccess, boolean isGetShareSuccess);

        Activity getMyActivity();

        void showNeedToCloseManually();

        void initRecyclerView(int chlType);

        boolean getIsFragmentDetached();

         void becomeToBatteryLayout(Channel currentEditingChannel, Device currentEditingDevice);

         void becomeToNotBatteryLayout();
    }

    /*
     * RecyclerView index
     * */
    int LedLightIndex = 0;
    /**
     * These are fixed positions in the settings RecyclerView: the LED light row is at 0 and the
     * infrared lamp row at 1.
     */
    int infraredLampIndex = 1;
}
