package com.android.bc.CloudStorage.bean;

import java.util.List;

/**
 * One result per video of a delete batch; code 0 means deleted.
 */
public class DeleteVideoResultBean {
    public List<DeleteVideoResultItem> videos;

    public static class DeleteVideoResultItem {
        public long id;
        public int code;
    }
}
