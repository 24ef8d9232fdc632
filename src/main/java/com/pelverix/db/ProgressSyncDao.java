package com.pelverix.db;

import com.pelverix.model.ProgressSyncDate;

public class ProgressSyncDao {

    /** Never null: a user who never synced gets an empty date (everything counts as new). */
    public ProgressSyncDate getSyncDate(String userId) {
        ProgressSyncDate date = DbHelper.load(DbHelper.PROGRESS_SYNC, userId, ProgressSyncDate.class);
        if (date == null) {
            date = new ProgressSyncDate();
            date.setUserId(userId);
            date.setLastUpdateDate("");
        }
        return date;
    }

    public void saveSyncDate(ProgressSyncDate date) {
        // Keyed by userId as serialized, the same key getSyncDate loads by; a record without
        // userId throws here.
        DbHelper.save(DbHelper.PROGRESS_SYNC, DbHelper.key(date, "userId"), date);
    }
}
