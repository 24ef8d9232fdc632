package com.pelverix.util;

import android.content.Context;

import java.io.File;

/** Where the app keeps its files: data, cache, downloads, chapter texts and the database backup. */
public class PathUtil {

    /** Which app this build is (its icon is app_icon_shuxiang); shuxiang offers a choice of payment. */
    public enum AppType {
        /**
         * Always the app type, since getAppType returns only this value.
         */
        shuxiang
    }

    private static String root;
    public static String dbBackupPath;

    /**
     * Must run before any path getter, because root stays null until then.
     */
    public static void init(Context context) {
        File dir = context.getExternalFilesDir(null);
        // The external files directory is null when shared storage is unavailable, so internal
        // storage is used then.
        root = (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + File.separator;
        dbBackupPath = root + "backup" + File.separator + "ireader.db.bak";
    }

    /**
     * mkdirs is false for directories that already exist; the result is not checked.
     */
    public static void prepareDirs() {
        for (String dir : new String[]{getDataPath(), getCacheDir(), getDownloadDir(), root + "books", root + "backup"})
            new File(dir).mkdirs();
    }

    public static AppType getAppType() {
        return AppType.shuxiang;
    }

    public static String getDataPath() {
        return root + "data" + File.separator;
    }

    public static String getCacheDir() {
        return root + "cache" + File.separator;
    }

    public static String getDownloadDir() {
        return root + "download" + File.separator;
    }

    /** A backup offered for restore at start (the app's own exit backup is dbBackupPath). */
    public static String getBackupFilePath() {
        return root + "backup" + File.separator + "ireader.db";
    }

    /**
     * Creates the book's directory as a side effect. For example, book "12" and chapter "3" give
     * root/books/12/3.txt.
     */
    public static String getChapterFilePath(String bookId, String chapterId) {
        File dir = new File(root + "books" + File.separator + bookId);
        dir.mkdirs();
        return new File(dir, chapterId + ".txt").getAbsolutePath();
    }

    public static String getChapterPath(String bookId, String chapterId) {
        return getChapterFilePath(bookId, chapterId);
    }
}
