/*
 * Copies the backup file over the ireader.db database file, replacing it, then deletes the backup.
 * It throws when no backup file exists, leaving the database as it was.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.db.DbHelper;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Replaces the app's database (the shelf and its records) with the backup file, then removes it. */
public class RestoreBackupTask extends BaseTask<Boolean> {

    public RestoreBackupTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        File backup = new File(PathUtil.getBackupFilePath());
        if (!backup.isFile()) throw new Exception("备份文件不存在");
        File db = getContext().getDatabasePath("ireader.db");
        // Creates the database folder first, since Files.copy fails when the target's parent
        // directory is missing.
        db.getParentFile().mkdirs();
        // The database is closed before the copy so the helper isn't still holding the file being
        // replaced.
        DbHelper.closeDatabase();
        Files.copy(backup.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        IOUtil.deleteFile(backup);
        return true;
    }
}
