/*
 * Stores one read record per book id; a later save replaces the earlier one, and getAllRecords
 * lists them most recently saved first.
 */
package com.pelverix.db;

import com.pelverix.core.ReadRecord;

import java.util.List;

public class ReadRecordDao {

    public void save(ReadRecord record) {
        DbHelper.save(DbHelper.READ_RECORD, record.getBookID(), record);
    }

    public ReadRecord getRecord(String bookId) {
        return DbHelper.load(DbHelper.READ_RECORD, bookId, ReadRecord.class);
    }

    public List<ReadRecord> getAllRecords() {
        return DbHelper.query(DbHelper.READ_RECORD, ReadRecord.class, null);
    }
}
