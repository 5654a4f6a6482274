package com.android.bc.cloudserver;

/**
 * Test code only: gives a user of the cloud stand-in a paid plan, which the stand-in itself never
 * does (it answers unpaid).
 */
public final class PaidPlans {
    private PaidPlans() {
    }

    /** The user has paid for a plan of capacity MB until expiredAt (ms). */
    public static void give(CloudServer server, String email, String title, int deviceQuantity, long capacity, long expiredAt) {
        CloudServer.Plan plan = new CloudServer.Plan();
        plan.title = title;
        plan.deviceQuantity = deviceQuantity;
        plan.capacity = capacity;
        plan.expiredAt = expiredAt;
        synchronized (server) {
            server.mUsers.get(email.toLowerCase()).plan = plan;
        }
    }
}
