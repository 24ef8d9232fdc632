package com.pelverix.model.temp;

import com.core.sdk.core.LogUtil;
import com.pelverix.db.StatRecordDao;
import com.pelverix.model.tj.StatRecord;

import java.util.List;

import app.api.ReaderWebApi;

/** Statistics: records wait in the database until submitForStatRecord uploads them. */
public final class SFHelper {
    private static final String TAG = "SFHelper";

    private SFHelper() {
    }

    public static void addToDB(StatRecord record) {
        if (record == null) {
            return;
        }
        // A failed save is only logged. The caller never sees the storage error, and that record
        // is not kept.
        try {
            StatRecordDao.save(record);
        } catch (Exception e) {
            LogUtil.e(TAG, "addToDB", e);
        }
    }

    /** Uploads the stored records in the background and deletes them once the server took them. */
    public static void submitForStatRecord() {
        // The work runs on a new thread for each call, never on the caller's thread.
        new Thread(() -> {
            try {
                List<StatRecord> records = StatRecordDao.findAll();
                // Only the records read above are deleted, and only after the server accepted
                // them. Records added meanwhile wait for the next upload.
                if (new ReaderWebApi().uploadStats(records)) {
                    StatRecordDao.delete(records);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "submitForStatRecord", e);
            }
        }, TAG).start();
    }

    /** Sends a source record to the server in the background. */
    public static void submit(TempUserSourceParam param) {
        // Runs on its own thread. Failures are only logged and are not retried.
        new Thread(() -> {
            try {
                new ReaderWebApi().createUserSource(param);
            } catch (Exception e) {
                LogUtil.e(TAG, "submit", e);
            }
        }, TAG).start();
    }
}
