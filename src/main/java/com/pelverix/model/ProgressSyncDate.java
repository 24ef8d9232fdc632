package com.pelverix.model;

/** When a user's reading progress was last uploaded ("yyyy-MM-dd HH:mm:ss"). */
public class ProgressSyncDate {
    private String userId;
    /**
     * Kept as text in a fixed-width form, so two dates order the same as text and as times.
     */
    private String lastUpdateDate;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
