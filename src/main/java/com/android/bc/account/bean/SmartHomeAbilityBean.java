package com.android.bc.account.bean;

import com.android.bc.devicemanager.Device;

/**
 * What a device offers to smart home assistants: one value per channel, 1 where the channel can
 * be shown.
 */
public class SmartHomeAbilityBean {

    /**
     * Null for a device without channels, since there is nothing to offer.
     */
    public static int[] getUiValues(Device device) {
        int count = device.getChannelCount();
        if (count <= 0) {
            return null;
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = device.getChannelAtIndexUnsorted(i) != null ? 1 : 0;
        }
        return values;
    }
}
