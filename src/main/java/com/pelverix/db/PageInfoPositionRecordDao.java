package com.pelverix.db;

import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;

/** Notes, highlights and marks; one per record id, or per start position and kind when it has none. */
public class PageInfoPositionRecordDao {

    public void saveOrUpdate(PageInfoPositionRecord r) {
        if (r.getRid() == null) {
            r.setRid(r.getBookId() + "_" + r.getChapterIndex() + "_" + r.getPageStartShowableIndex() + "_"
                    + r.getPageStartIndexOfShowable() + "_" + r.getActionType());
        }
        DbHelper.save(DbHelper.PAGE_INFO_RECORD, r.getRid(), r);
    }

    /** The book's notes, highlights and marks, deleted ones (opState 2) included. */
    public List<PageInfoPositionRecord> getRecords(String bookId) {
        List<PageInfoPositionRecord> list = new ArrayList<>();
        for (PageInfoPositionRecord r : DbHelper.query(DbHelper.PAGE_INFO_RECORD, PageInfoPositionRecord.class, null))
            if (bookId.equals(r.getBookId())) list.add(r);
        return list;
    }
}
