/*
 * Saves each info under its bookId JSON field, replacing that book's earlier row.
 */
package com.pelverix.db;

import com.pelverix.model.UpdateExtraInfo;

public class UpdateExtraInfoDao {

    public static void save(UpdateExtraInfo info) {
        DbHelper.save(DbHelper.UPDATE_EXTRA_INFO, DbHelper.key(info, "bookId"), info);
    }
}
