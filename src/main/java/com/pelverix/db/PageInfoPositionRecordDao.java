package com.pelverix.db;

import com.pelverix.model.PageInfoPositionRecord;

/** Notes, highlights and marks; one per record id, or per start position and kind when it has none. */
public class PageInfoPositionRecordDao {

    public void saveOrUpdate(PageInfoPositionRecord r) {
        String id = r.getRid() != null ? r.getRid() : r.getBookId() + "_" + r.getChapterIndex() + "_"
                + r.getPageStartShowableIndex() + "_" + r.getPageStartIndexOfShowable() + "_" + r.getActionType();
        DbHelper.save(DbHelper.PAGE_INFO_RECORD, id, r);
    }
}
