package com.android.bc.sdkdata.remoteConfig.Base;

import java.util.ArrayList;

/**
 * A base station's bind list as the device reports it.
 */
public class BaseBindInfoList {
    private static final int BIND_STATUS_BOUND = 1;

    private ArrayList<BaseBindInfo> mBindInfoList;

    public BaseBindInfoList(ArrayList<BaseBindInfo> bindInfoList) {
        mBindInfoList = bindInfoList;
    }

    public ArrayList<BaseBindInfo> getBindInfoList() {
        return mBindInfoList;
    }

    /**
     * Only the entries whose camera is bound.
     */
    public ArrayList<BaseBindInfo> getBindingList() {
        ArrayList<BaseBindInfo> bindingList = new ArrayList<>();
        for (BaseBindInfo info : mBindInfoList) {
            if (BIND_STATUS_BOUND == info.getiBindStatus()) {
                bindingList.add(info);
            }
        }
        return bindingList;
    }
}
