package com.android.bc.sysconfig.settings;

import java.util.List;

/**
 * The push server's answer, parsed with gson: the devices it pushes for this phone, each with the
 * secret code it holds.
 */
public class PushBean {
    private boolean isSuccess;
    private DataBean data;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Data> devices;

        public List<Data> getDevices() {
            return devices;
        }

        public static class Data {
            public String uid;
            public String secret;
        }
    }
}
