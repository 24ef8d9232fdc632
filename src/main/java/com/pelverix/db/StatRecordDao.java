/*
 * Keeps stat records under an MD5 of their JSON, so identical records collapse into one row.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.pelverix.model.tj.StatRecord;

import java.util.List;

/** Stat records waiting to be uploaded, keyed by their content. */
public class StatRecordDao {

    private static String id(StatRecord r) {
        return MD5Util.toMd5(GsonUtil.getGson().toJson(r));
    }

    public static void save(StatRecord r) {
        DbHelper.save(DbHelper.STAT_RECORD, id(r), r);
    }

    public static List<StatRecord> findAll() {
        return DbHelper.query(DbHelper.STAT_RECORD, StatRecord.class, null);
    }

    /**
     * Finds each row by recomputing the record's hash, so a record whose JSON changed since it was
     * saved leaves its row in place.
     */
    public static void delete(List<StatRecord> records) {
        for (StatRecord r : records)
            DbHelper.get().getWritableDatabase().delete(DbHelper.STAT_RECORD, "id = ?", new String[]{id(r)});
    }
}
