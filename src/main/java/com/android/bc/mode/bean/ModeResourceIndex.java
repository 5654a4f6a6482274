/*
 * Holds a fixed table of ten int constants and a default value of 0.
 */
package com.android.bc.mode.bean;

public class ModeResourceIndex {
    public final static int defaultImageResource = 0;

    public final static int[] modeImageResources = new int[]{
            2130838167,
            2130838181,
            2130838195,
            2130838172,
            2130838185,
            2130838175,
            2130838155,
            2130838178,
            2130838164,
            2130838158
    };
}
