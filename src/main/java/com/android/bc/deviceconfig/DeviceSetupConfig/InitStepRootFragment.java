package com.android.bc.deviceconfig.DeviceSetupConfig;

import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;

/**
 * Root of the setup wizard's steps. The device being set up is one for the whole wizard: the
 * activity sets it, each step reads and may replace it.
 */
public class InitStepRootFragment extends BCFragment {
    protected static Device mSelDevice;
}
