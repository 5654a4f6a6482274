package com.android.bc.account.BasicPlan;

/**
 * The user's cloud storage subscription from the shop: its status ("active", "pending_payment",
 * "expired") and the plan bought.
 */
public class Subscription {
    private String status;
    private boolean active;
    private Plan plan;

    public String getStatus() {
        return status;
    }

    public boolean getIsActive() {
        return active;
    }

    public Plan getPlan() {
        return plan;
    }

    public static class Plan {
        private String title;
        private Metadata metadata;

        public String getTitle() {
            return title;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    /**
     * What the plan gives: space in bytes and device seats.
     */
    public static class Metadata {
        private long storageCapacity;
        private int deviceQuantity;

        public long getStorageCapacity() {
            return storageCapacity;
        }

        public int getDeviceQuantity() {
            return deviceQuantity;
        }
    }
}
