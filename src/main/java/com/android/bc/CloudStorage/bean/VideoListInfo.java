package com.android.bc.CloudStorage.bean;

import java.util.List;

/**
 * One page of cloud videos.
 */
public class VideoListInfo {
    public List<CloudVideoInfo> videos;
}
