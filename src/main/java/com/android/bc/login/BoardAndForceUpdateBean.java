package com.android.bc.login;

/**
 * The board server's answer, parsed with gson: a bulletin to show at start and whether the app must
 * be updated.
 */
public class BoardAndForceUpdateBean {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * display says when the bulletin (HTML in content) shows; update is 1 when the app must be
     * updated.
     */
    public static class Data {
        private int id;
        private String content;
        private int display;
        private int update;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getDisplay() {
            return display;
        }

        public int getUpdate() {
            return update;
        }
    }
}
