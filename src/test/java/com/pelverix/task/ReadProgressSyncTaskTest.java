/*
 * Checks ReadProgressSyncTask against the local book server that ApiServerBase provides. The read
 * helper saves a book and a ReadRecord locally. The run helper executes the task, forced or
 * unforced, and returns what onSuccess delivered, or null if onSuccess never ran. The cloud helper
 * reads the server's progress list back as JSON, and the tests search that text for the records
 * they expect. ProgressSyncDao keeps the last sync date per user, and the order of runs in the
 * first test relies on it.
 */
package com.pelverix.task;

import android.accounts.AccountManager;
import android.app.Application;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.Wait;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiServerBase;
import app.api.ReaderWebApi;

import static org.junit.Assert.*;

/** The cloud progress sync as MainActivity starts it: uploads what was read since the last sync. */
@RunWith(RobolectricTestRunner.class)
public class ReadProgressSyncTaskTest extends ApiServerBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saves both the book and its read record, at chapter index chapter with 25% overall progress,
     * last read at when in yyyy-MM-dd HH:mm:ss.
     */
    private static void read(String bookId, int bookFrom, int chapter, long when) {
        new BookDao().saveBook(GsonUtil.getGson().fromJson("{\"bookID\":\"" + bookId + "\",\"bookTitle\":\"t" + bookId
                + "\",\"bookURL\":\"/books/" + bookId + ".txt\",\"bookFrom\":" + bookFrom + "}", Book.class));
        ReadRecord record = new ReadRecord();
        record.setBookID(bookId);
        record.setChapterIndex(chapter);
        record.setProgressOfAll(0.25f);
        record.setLastReadDate(DateUtil.formatDate(when, "yyyy-MM-dd HH:mm:ss"));
        new ReadRecordDao().save(record);
    }

    /** Runs the task as MainActivity does (unforced) or as a forced sync. */
    private static Object run(boolean force) throws Exception {
        final Wait.Outcome out = new Wait.Outcome();
        new ReadProgressSyncTask(app(), force) {
            @Override
            protected void onSuccess(Boolean result) {
                out.result = result;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        return out.await().result;
    }

    private static String cloud(String uid) throws Exception {
        // Serialised back to JSON so the tests can match bookId and chapterIndex pairs as plain
        // text.
        return GsonUtil.getGson().toJson(new ReaderWebApi().getProgressBooksByUserId(uid, ""));
    }

    @Test
    public void uploadsProgressReadSinceTheLastSyncThenRecordsTheSync() throws Exception {
        UserManager.setUser(new ReaderWebApi().login("reader", "read123", "youloft", null, "test"));
        String uid = UserManager.getUserId();
        // Saves the system account for the user as well, as the app's login does.
        AccountUtils.saveAccount(AccountManager.get(app()), uid, "read123");
        long now = System.currentTimeMillis();
        // b1002 comes from bookFrom 0 and local1 from bookFrom 2; both were read a minute before
        // now.
        read("b1002", 0, 4, now - 60000);
        read("local1", 2, 1, now - 60000);

        // Only the b1002 progress reaches the server; local1 with bookFrom 2 is left out. A sync
        // date is then recorded for the user.
        assertEquals(Boolean.TRUE, run(false));
        assertTrue(cloud(uid).contains("\"bookId\":\"b1002\",\"chapterIndex\":4"));
        assertFalse(cloud(uid).contains("local1"));
        String synced = new ProgressSyncDao().getSyncDate(uid).getLastUpdateDate();
        assertFalse(synced.isEmpty());

        // The observed order: a forced run right after a sync with nothing new gives null. After a
        // newer read, an unforced run also gives null, while a forced one uploads chapter 6 and
        // gives TRUE.
        assertNull(run(true));
        read("b1002", 0, 6, now + 60000);
        assertNull(run(false));
        assertEquals(Boolean.TRUE, run(true));
        assertTrue(cloud(uid).contains("\"bookId\":\"b1002\",\"chapterIndex\":6"));
    }

    @Test
    public void aTemporaryUserIsNotSynced() throws Exception {
        // Logging in with empty name and password yields a temporary user, whom the task refuses
        // with a login message.
        UserManager.setUser(new ReaderWebApi().login("", "", "youloft", null, "test"));
        AccountUtils.saveAccount(AccountManager.get(app()), UserManager.getUserId(), "");
        read("b1002", 0, 4, System.currentTimeMillis());
        final Wait.Outcome out = new Wait.Outcome();
        new ReadProgressSyncTask(app()) {
            @Override
            protected void onException(Exception e) {
                out.error = e;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        assertEquals("请先登录", out.await().error.getMessage());
        // Zero entries on the server confirm that nothing was uploaded for the temporary user.
        assertEquals(0, new ReaderWebApi().getProgressBooksByUserId(UserManager.getUserId(), "").size());
    }
}
