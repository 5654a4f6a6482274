package com.android.bc.mode.bean;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The user's modes, kept in the shared preferences as JSON. Every read gives a new copy, so edits
 * take effect only through saveObjectToSp.
 */
public class ModeInfoList {
    private static final String TAG = "ModeInfoList";
    private static final String SHARE_FILE_KEY_MODE_INFO_LIST = "SHARE_FILE_KEY_MODE_INFO_LIST";

    private ArrayList<ModeInfo> modeInfoList = new ArrayList<>();

    public ArrayList<ModeInfo> getModeInfoList() {
        return modeInfoList;
    }

    /**
     * Never null: nothing stored, or stored data that no longer parses, gives an empty list.
     */
    public static ModeInfoList getModeInfoListFromSp() {
        String json = (String) Utility.getShareFileData(GlobalApplication.getInstance(), SHARE_FILE_KEY_MODE_INFO_LIST, "");
        ModeInfoList list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, ModeInfoList.class);
            } catch (Exception e) {
                Log.e(TAG, "(getModeInfoListFromSp) --- stored modes do not parse", e);
            }
        }
        if (null == list) {
            list = new ModeInfoList();
        }
        if (null == list.modeInfoList) {
            list.modeInfoList = new ArrayList<>();
        }
        return list;
    }

    public void saveObjectToSp() {
        Utility.setShareFileData(GlobalApplication.getInstance(), SHARE_FILE_KEY_MODE_INFO_LIST, new Gson().toJson(this));
    }
}
