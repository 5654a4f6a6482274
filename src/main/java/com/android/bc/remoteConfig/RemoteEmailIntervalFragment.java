/*
 * Lists five fixed intervals as labels from getEmailIntervalString, selects the one equal to the
 * stored interval, and writes the chosen entry back by position.
 */
package com.android.bc.remoteConfig;

import com.android.bc.R;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

/**
 * Chooses the least time between two alarm e-mails, in seconds.
 */
public class RemoteEmailIntervalFragment extends RemoteEmailOptionSelFragment {

    /**
     * Row i shows and writes INTERVALS[i]; e.g. row 2 sets 300.
     */
    private static final int[] INTERVALS = {30, 60, 300, 600, 1800};

    public static RemoteEmailIntervalFragment newInstance(EmailInfo emailInfo, int parentFragmentType) {
        RemoteEmailIntervalFragment fragment = new RemoteEmailIntervalFragment();
        fragment.setEmailInfo(emailInfo, parentFragmentType);
        return fragment;
    }

    @Override
    protected void fillOptions(EmailInfo info) {
        mPage.getNavigationBar().setTitle(R.string.email_interval_page_title);
        for (int i = 0; i < INTERVALS.length; i++) {
            mStringList.add(DeviceRemoteManager.getEmailIntervalString(INTERVALS[i]));
            // When no entry matches, mSelIndex is not set here.
            if (info.getInterval() == INTERVALS[i]) {
                mSelIndex = i;
            }
        }
    }

    @Override
    protected void applyOption(EmailInfo info, int position) {
        // Position must be 0 to 4, matching the rows built in fillOptions.
        info.setInterval(INTERVALS[position]);
    }
}
