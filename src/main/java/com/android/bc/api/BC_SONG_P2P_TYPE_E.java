/*
 * Maps numeric P2P type codes to the UID type strings paired with them, and looks up a constant by
 * either one. Any code or string that matches no constant resolves to UNKNOWN. The stored strings
 * do not always match the constant names: BC_SONG_P2P_TYPE_ARGUS_2 carries "ARGUS_PRO" and
 * BC_SONG_P2P_TYPE_ARGUS_PRO carries "ARGUS_PRO2".
 */
package com.android.bc.api;

import android.util.Log;

public enum BC_SONG_P2P_TYPE_E {
    UNKNOWN(-1,"UNKNOWN"),
    NONE(0,"NONE"),
    BC_SONG_P2P_TYPE_KEEN(1,"QR"),
    BC_SONG_P2P_TYPE_BATTERY_CARD(2,"CARD"),
    BC_SONG_P2P_TYPE_BASE(3,"BASE"),
    BC_SONG_P2P_TYPE_ARGUS_2(4,"ARGUS_PRO"),
    BC_SONG_P2P_TYPE_GO(5,"ARGUS_GO"),
    BC_SONG_P2P_TYPE_ARGUS_PRO(6,"ARGUS_PRO2"),
    BC_SONG_P2P_TYPE_KEEN_2(7,"KEEN_2"),
    BC_SONG_P2P_TYPE_B16(8,"B16"),
    OTHERS(255,"OTHERS");

    private int mValue;
    private String mUidTypeString;

    BC_SONG_P2P_TYPE_E(int value, String uidTypeName){
        this.mValue = value;
        this.mUidTypeString = uidTypeName;

    }

    /**
     * Linear scan in declaration order, stopping at the first match. For example, 4 gives
     * BC_SONG_P2P_TYPE_ARGUS_2, and 9 finds nothing and gives UNKNOWN.
     */
    public static BC_SONG_P2P_TYPE_E getEnumByValue(int value) {
        BC_SONG_P2P_TYPE_E theCMD = UNKNOWN;
        BC_SONG_P2P_TYPE_E[] commands = BC_SONG_P2P_TYPE_E.values();
        for (BC_SONG_P2P_TYPE_E x : commands) {
            if (value == x.getValue()) {
                theCMD = x;
                break;
            }else {
                theCMD = UNKNOWN;
            }
        }
        return theCMD;
    }

    /**
     * Compares against the UID type string, case-sensitively, not the constant's own name, so "QR"
     * finds BC_SONG_P2P_TYPE_KEEN. A null name is logged and gives UNKNOWN.
     */
    public static BC_SONG_P2P_TYPE_E getEnumByName(String name){
        BC_SONG_P2P_TYPE_E theCMD = UNKNOWN;
        if(name != null) {
            BC_SONG_P2P_TYPE_E[] commands = BC_SONG_P2P_TYPE_E.values();
            for (BC_SONG_P2P_TYPE_E x : commands) {
                if (name.equals(x.getUidTypeName())) {
                    theCMD = x;
                    break;
                } else {
                    theCMD = UNKNOWN;
                }
            }
        }else {
            Log.e("BC_SONG_P2P_TYPE_E","(getEnumByName) --- is null");
        }
        return theCMD;
    }

    /**
     * An unmatched value comes back as "UNKNOWN", the string of the fallback constant.
     */
    public static String getNameByValue(int value){
        BC_SONG_P2P_TYPE_E tempInstance = getEnumByValue(value);
        return tempInstance.getUidTypeName();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Enum constants are single shared instances, so this setter and setName change the constant
     * for every caller and alter what the lookups above match.
     */
    public void setValue(int value) {
        this.mValue = value;
    }

    public String getUidTypeName() {
        return mUidTypeString;
    }

    public void setName(String name) {
        this.mUidTypeString = name;
    }
}
