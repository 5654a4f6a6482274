/*
 * Loads the device's general settings when the page opens, then rebuilds the time text and the
 * 24-hour toggle from the copy kept in the device's remote manager. The sync button and the toggle
 * each take a fresh copy of that kept copy and change their own fields. They then pass it to
 * saveGeneral, which parks it in mPendingGeneral for the save command to send. Only when the
 * device confirms does the pending object replace the kept copy, so the page shows what the device
 * last accepted. The static copy helper is also used by the device-name page.
 */
package com.android.bc.remoteConfig;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import java.util.Calendar;
import java.util.Locale;

/**
 * The device's clock: shows the date and time it reported, sets it to the phone's time, and
 * switches its on-screen time between 24 and 12 hours. Each change is sent at once with the rest
 * of the general settings unchanged, and kept once the device confirms.
 */
public class DateAndTimeFragment extends BaseRemoteLoadFragment {

    private TextView mDeviceTimeTv;
    private RemoteToggleView mFormatItem;
    /** The settings being sent; the device's copy once confirmed. */
    private BCSYSGeneral mPendingGeneral;

    /**
     * Sent by callGetDataOnEnterPage through loadFromDevice.
     */
    private final LoadCommand mGetCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mSelGlobalDevice.remoteGetSysGeneralCfgJni();
        }
    };

    /** On failure the device keeps its settings, so the page shows them again. */
    private final SaveCommand mSetCallback = new SaveCommand(false, R.string.common_setting_info_failed) {
        @Override
        public int sendCommand() {
            // Sends whatever saveGeneral last stored, so the latest change is the one that goes
            // out.
            return mSelGlobalDevice.remoteSetSysGeneralCfgJni(mPendingGeneral);
        }

        @Override
        protected void onSaved() {
            // The confirmed object becomes the kept copy, then the views are redrawn from it.
            mSelGlobalDevice.getDeviceRemoteManager().setSysGeneral(mPendingGeneral);
            refreshDataAndItems();
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_date_time_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        mDeviceTimeTv = (TextView) getView().findViewById(R.id.date_time_device_time);
        mFormatItem = (RemoteToggleView) getView().findViewById(R.id.date_time_format_item);
        // Each change is sent as soon as it is made, so the page needs no save button.
        mBCNavigationBar.hideSaveButton();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_system_section_date_and_time_item_label;
    }

    @Override
    protected void setListener() {
        super.setListener();
        getView().findViewById(R.id.date_time_sync_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on a copy, so the kept settings stay as the device reported them if the
                // send fails. If nothing has been loaded yet, the click does nothing.
                BCSYSGeneral general = copyGeneral();
                if (general == null) {
                    return;
                }
                Calendar now = Calendar.getInstance();
                general.mYear = now.get(Calendar.YEAR);
                // Calendar months start at 0, so January (0) is sent as 1, matching the month
                // printed in the date text.
                general.mMonth = now.get(Calendar.MONTH) + 1;
                general.mDay = now.get(Calendar.DAY_OF_MONTH);
                // HOUR_OF_DAY gives 0 to 23 whatever time format the phone uses.
                general.mHour = now.get(Calendar.HOUR_OF_DAY);
                general.mMin = now.get(Calendar.MINUTE);
                general.mSecond = now.get(Calendar.SECOND);
                reportEvent("remoteSyncPhoneTime");
                saveGeneral(general);
            }
        });
        mFormatItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                BCSYSGeneral general = copyGeneral();
                if (general == null) {
                    return;
                }
                // The toggle's state after the click picks the format: on sends 24 hours, off
                // sends 12.
                general.mTimeFormat = isToggleOnAfterClick ? BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24
                        : BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
                saveGeneral(general);
            }
        });
    }

    @Override
    protected void callGetDataOnEnterPage() {
        loadFromDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_GET_SYS, mSelGlobalDevice, mGetCallback);
    }

    @Override
    protected void refreshDataAndItems() {
        BCSYSGeneral general = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
        // With nothing loaded, or once the fragment has left its activity, the views are left as
        // they are.
        if (general == null || !isAdded()) {
            return;
        }
        // Locale.US keeps the digits ASCII, and each part is zero-padded, so hour 9, minute 5,
        // second 0 show as 09:05:00.
        mDeviceTimeTv.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", general.mYear,
                general.mMonth, general.mDay, general.mHour, general.mMin, general.mSecond));
        // The toggle is on when the device uses 24-hour time.
        mFormatItem.setData(R.string.settings_date_time_24_hour, general.mTimeFormat == BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24, true);
    }

    /** A copy of what the device reported, for one change. */
    private BCSYSGeneral copyGeneral() {
        // Returns null if the general settings were never loaded.
        return copyGeneral(mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral());
    }

    /**
     * Copies only the fields listed below. Any other field of BCSYSGeneral keeps the value that
     * new BCSYSGeneral() gives it, and that value is what both this page and the rename page send.
     * A null source gives null.
     */
    static BCSYSGeneral copyGeneral(BCSYSGeneral from) {
        if (from == null) {
            return null;
        }
        BCSYSGeneral copy = new BCSYSGeneral();
        copy.mYear = from.mYear;
        copy.mMonth = from.mMonth;
        copy.mDay = from.mDay;
        copy.mHour = from.mHour;
        copy.mMin = from.mMin;
        copy.mSecond = from.mSecond;
        copy.mDeviceName = from.mDeviceName;
        copy.mTimeFormat = from.mTimeFormat;
        copy.mVideStandard = from.mVideStandard;
        return copy;
    }

    private void saveGeneral(BCSYSGeneral general) {
        // Without admin rights nothing is sent, and refreshing puts the toggle back to the
        // device's value.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            refreshDataAndItems();
            return;
        }
        // Stored before the save so that the command sends it and onSaved keeps it.
        mPendingGeneral = general;
        saveToDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_SET_SYS, mSelGlobalDevice, mSetCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
