package com.android.bc.CloudStorage.bean;

import java.util.List;

/**
 * Video counts per day; index is the day's number from the first day of the query (0).
 */
public class DailyVideoNumBean {
    public List<DailyVideoNumItem> videos;

    public static class DailyVideoNumItem {
        public int index;
        public int total;
    }
}
