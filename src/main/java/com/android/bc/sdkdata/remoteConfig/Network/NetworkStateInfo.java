package com.android.bc.sdkdata.remoteConfig.Network;

/**
 * The network state of a device, shown on its information page.
 */
public class NetworkStateInfo {
}
