package com.android.bc.sdkdata.device;

/**
 * Return codes of the SDK's request calls. A request that was sent returns E_BC_RSP_OK (or another
 * non-negative code) and its result comes later through UIHandler; a negative code means it failed
 * at once and no callback will follow.
 */
public class BC_RSP_CODE {
    public static final int E_BC_RSP_OK = 0;
    public static final int E_BC_RSP_FAILED = -1;

    public static boolean isFailedNoCallback(int ret) {
        return ret < 0;
    }
}
