package com.android.bc.sdkdata.remoteConfig.Network;

/**
 * The SIM module of a cellular device, shown on its information page.
 */
public class SimModuleInfo {
}
