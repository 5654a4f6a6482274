/*
 * Shows a two-row list, plain motion or motion with PIR, and marks the row matching mIsMdWithPir,
 * which a caller sets through setIsMdWithPir before the list is built. A tap on the other row puts
 * the choice in mPendingIsMdWithPir and sends it through saveToDevice with mSetCallback. Only
 * onSaved copies it into the channel's stored detector and into mIsMdWithPir.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

/**
 * What raises a motion alarm on a camera with a PIR sensor: motion alone (usePIR 0) or motion
 * confirmed by the PIR sensor (usePIR 1). A choice is sent at once with the rest of the motion
 * config unchanged, and kept only after the device confirms.
 */
public class AlarmTypeSelFragment extends RemotePositionSelBaseFragment {

    private static final String TAG = "AlarmTypeSelFragment";
    private static final int MOTION_INDEX = 0;
    private static final int MOTION_WITH_PIR_INDEX = 1;

    /**
     * The setting the device last confirmed. iniData selects its row, and listItemClick ignores
     * taps on it.
     */
    private boolean mIsMdWithPir;
    private boolean mPendingIsMdWithPir;

    private final SaveCommand mSetCallback = new SaveCommand() {
        @Override
        public int sendCommand() {
            Channel channel = getGlobalSelChannel();
            // A clone is sent, so the stored detector keeps its old usePIR until onSaved runs
            // after the device confirms.
            MDetector detector = (MDetector) channel.getChannelRemoteManager().getMDDetector().clone();
            detector.setUsePIR(mPendingIsMdWithPir ? 1 : 0);
            return channel.remoteSetMotionJni(detector);
        }

        @Override
        protected void onSaved() {
            getGlobalSelChannel().getChannelRemoteManager().getMDDetector().setUsePIR(mPendingIsMdWithPir ? 1 : 0);
            mIsMdWithPir = mPendingIsMdWithPir;
        }
    };

    public void setIsMdWithPir(boolean isMdWithPir) {
        mIsMdWithPir = isMdWithPir;
    }

    @Override
    public void iniData() {
        if (null == mStringList) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }
        mPage.getNavigationBar().setTitle(R.string.motion_config_page_trigger_alarm);
        mStringList.clear();
        mStringList.add(MOTION_INDEX, Utility.getResString(R.string.res_motion));
        mStringList.add(MOTION_WITH_PIR_INDEX, Utility.getResString(R.string.alarm_type_page_motion_and_pir));
        // Row positions match the index constants, so true selects row 1 and false selects row 0.
        mSelIndex = mIsMdWithPir ? MOTION_WITH_PIR_INDEX : MOTION_INDEX;
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void listItemClick(View view, int position) {
        final boolean isMdWithPir = position == MOTION_WITH_PIR_INDEX;
        // Tapping the row that is already confirmed sends nothing.
        if (isMdWithPir == mIsMdWithPir) {
            return;
        }
        mPage.refreshSel(position);
        final Channel channel = getGlobalSelChannel();
        if (channel == null || channel.getChannelRemoteManager().getMDDetector() == null) {
            showFailed();
            return;
        }
        // Set just before sending, so sendCommand and onSaved both read the value of this tap.
        mPendingIsMdWithPir = isMdWithPir;
        saveToDevice(channel.getDevice(), BC_CMD_E.E_BC_CMD_SET_MOTION, channel, mSetCallback);
    }
}
