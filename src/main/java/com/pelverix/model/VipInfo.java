package com.pelverix.model;

import java.io.Serializable;

/** The user's VIP state: vipEndTime from the server (epoch ms); lastUpdateTime is when it was fetched. */
public class VipInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userID;
    private long vipEndTime;
    /**
     * This is set when the object is constructed, not taken from the reply, so it records the
     * local fetch time.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /** VIP days left, 0 once the VIP time is over. */
    public float getVipFreeTime() {
        // Example: 36 hours left gives 1.5. An end time already past gives 0 rather than a
        // negative count.
        return Math.max(0f, (vipEndTime - System.currentTimeMillis()) / (24f * 3600 * 1000));
    }
}
