package com.pelverix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.base.SupperApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database (ireader.db). Each table keeps one kind of record as JSON under its key:
 * books and users by id, reading records by book, sync dates by user, the reader style, notes,
 * stat records waiting for upload.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * These names are pasted into SQL in onCreate, so they must stay plain identifiers; a new
     * table must also be listed in TABLES.
     */
    static final String BOOK = "book", USER = "user", READ_RECORD = "read_record", PROGRESS_SYNC = "progress_sync",
            UPDATE_EXTRA_INFO = "update_extra_info", READER_STYLE = "reader_style", PAGE_INFO_RECORD = "page_info_record", STAT_RECORD = "stat_record";
    /**
     * onCreate creates exactly these tables, all with the same columns.
     */
    private static final String[] TABLES = {BOOK, USER, READ_RECORD, PROGRESS_SYNC, UPDATE_EXTRA_INFO, READER_STYLE, PAGE_INFO_RECORD, STAT_RECORD};
    private static DbHelper instance;
    private final Context app;

    private DbHelper(Context context) {
        // Schema version 1; onCreate runs only when the file has no database yet.
        super(context, "ireader.db", null, 1);
        app = context;
    }

    static synchronized DbHelper get() {
        // Rebuilt when the application object has changed, so the helper never keeps the Context
        // of an earlier application instance.
        if (instance == null || instance.app != SupperApplication.getInstance()) instance = new DbHelper(SupperApplication.getInstance());
        return instance;
    }

    /** Closes the database so that its file can be replaced; the next use opens it again. */
    public static synchronized void closeDatabase() {
        if (instance != null) instance.close();
        // Cleared so the next get() builds a new helper, which opens the replaced file.
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Same shape for every table: the key, the record as JSON, and the save time in
        // milliseconds that orders queries newest first.
        for (String t : TABLES)
            db.execSQL("CREATE TABLE " + t + " (id TEXT PRIMARY KEY, json TEXT NOT NULL, updated INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Insert or replace: saving under an existing id overwrites the row and, with a fresh time,
     * moves it to the front of query results.
     */
    static void save(String table, String id, Object value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("json", GsonUtil.getGson().toJson(value));
        values.put("updated", System.currentTimeMillis());
        get().getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A model's field as its JSON names it, for models with no getter for their key. */
    static String key(Object value, String field) {
        // A missing or JSON-null field throws, as does a value that does not serialize to a JSON
        // object.
        return GsonUtil.getGson().toJsonTree(value).getAsJsonObject().get(field).getAsString();
    }

    static <T> T load(String table, String id, Class<T> type) {
        // The id is the primary key, so at most one row matches; null when none does.
        List<T> list = query(table, type, "id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A null where returns every row; args fill the "?" placeholders in order. Results are always
     * newest saved first.
     */
    static <T> List<T> query(String table, Class<T> type, String where, String... args) {
        List<T> list = new ArrayList<>();
        // The cursor is closed even when parsing a row throws.
        try (Cursor c = get().getReadableDatabase().query(table, new String[]{"json"}, where, args, null, null, "updated DESC")) {
            while (c.moveToNext()) list.add(GsonUtil.getGson().fromJson(c.getString(0), type));
        }
        return list;
    }
}
