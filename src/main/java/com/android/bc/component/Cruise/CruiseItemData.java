package com.android.bc.component.Cruise;

/**
 * One stop of a PTZ cruise: the preset it goes to, the speed it moves there at (1 to 64) and the
 * time it stays (1 to 30).
 */
public class CruiseItemData {
    public int presetId;
    public String presetName;
    public int speed;
    public int time;
}
