/*
 * Stores and loads per-book reading positions in the read-record database. save stamps the record
 * with the book id before storing it, overwriting any id it held.
 */
package com.pelverix.task;

import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;

/** Where the user is in each book. */
public class ReadRecordHelper {

    public static void save(String bookId, ReadRecord record) {
        record.setBookID(bookId);
        new ReadRecordDao().save(record);
    }

    public static ReadRecord getReadRecord(String bookId) {
        return new ReadRecordDao().getRecord(bookId);
    }
}
