/*
 * Holds the fields of one cloud-stored video and gives it a display name that falls back to its
 * creation time when the title is empty.
 */
package com.android.bc.CloudStorage.bean;

import android.text.TextUtils;

import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CloudVideoInfo {

    public Long id;
    public Long channel;
    public String title;
    public Long createdAt;
    public long duration;
    public long expiredAt;
    public int size;
    public String coverUrl;
    public String stream;
    public String uid;
    public String type;


    public String getFileNameNotEmpty(){
        String name;
        if(!TextUtils.isEmpty(this.title)){
            name = this.title;
        }else{
            // With no title, the creation time in local time is shown as zero-padded HH:mm:ss with
            // no date; 9 h 5 min 3 s gives "09:05:03".
            DecimalFormat format = new DecimalFormat("00");
            Calendar localTime = Utility.getLocalTime(this.createdAt);
            name = format.format(localTime.get(Calendar.HOUR_OF_DAY))
                    + ":" + format.format(localTime.get(Calendar.MINUTE))
                    + ":" + format.format(localTime.get(Calendar.SECOND));
        }

        return name;
    }
}
