package com.pelverix.db;

import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Notes, highlights and marks; one per record id, a new one given to a record that has none. */
public class PageInfoPositionRecordDao {

    public void saveOrUpdate(PageInfoPositionRecord r) {
        // The new rid is set on the record itself, so saving the same object again updates its row
        // instead of adding one.
        if (r.getRid() == null) {
            r.setRid(UUID.randomUUID().toString());
        }
        DbHelper.save(DbHelper.PAGE_INFO_RECORD, r.getRid(), r);
    }

    /** The book's notes, highlights and marks, deleted ones (opState 2) included. */
    public List<PageInfoPositionRecord> getRecords(String bookId) {
        List<PageInfoPositionRecord> list = new ArrayList<>();
        // Every row is read and filtered here; bookId must not be null. The result stays newest
        // saved first.
        for (PageInfoPositionRecord r : DbHelper.query(DbHelper.PAGE_INFO_RECORD, PageInfoPositionRecord.class, null))
            if (bookId.equals(r.getBookId())) list.add(r);
        return list;
    }
}
