/*
 * Checks the reader's profile tasks against the local book server that ApiServerBase provides.
 * Each test logs in through ReaderWebApi and sets that user in UserManager, then runs a task as an
 * anonymous subclass whose callbacks fill a Wait.Outcome. onFinally sets done, so await returns
 * whether the task succeeded or failed, and only fails if 5 s pass first. Assertions check the
 * task result and, where it matters, the server's store directly. Together the tests cover redeem
 * codes, experience loading and notes export.
 */
package com.pelverix.task;

import android.app.Application;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.base.Wait;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.resp.ExchangeResult;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import app.api.ApiServerBase;
import app.api.BookApi;
import app.api.ReaderWebApi;
import recycler.ReadNoteItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The reader's own tasks: redeem codes, experience, notes export. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTasksTest extends ApiServerBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String loginWriter() throws Exception {
        // Sets the logged-in user globally so the tasks that follow act as user 10002, and returns
        // that user's id.
        UserManager.setUser(new ReaderWebApi().login("writer", "write123", "youloft", null, "test"));
        return UserManager.getUser().getUserID();
    }

    /**
     * Fills result on success and error on failure; the caller reads whichever one the code it
     * passed should produce.
     */
    private static Wait.Outcome exchange(String code) throws Exception {
        final Wait.Outcome out = new Wait.Outcome();
        new ExchangeCodeTask(app(), code) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onException(Exception e) {
                out.error = e;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        return out.await();
    }

    @Test
    public void exchangeCodeGivesItsAwardType() throws Exception {
        loginWriter();
        // Each code maps to its own award type: GOLD100 gives 1, VIP7 gives 5 and BOOK1002 gives
        // 3. The book award also carries its book id.
        assertEquals(1, ((ExchangeResult) exchange("GOLD100").result).getAwardType());
        // Read from the server's store rather than the task result, so this checks that the gold
        // was actually credited.
        assertEquals(105f, server.getStore().user("10002").androidGoldNum, 0f);
        assertEquals(5, ((ExchangeResult) exchange("VIP7").result).getAwardType());
        ExchangeResult book = (ExchangeResult) exchange("BOOK1002").result;
        assertEquals(3, book.getAwardType());
        assertEquals("b1002", book.getBookId());
    }

    @Test
    public void usedOrUnknownExchangeCodeIsRefused() throws Exception {
        loginWriter();
        // The first redemption succeeds, so the second use of the same code must be refused.
        exchange("COUPON50");
        assertTrue(exchange("COUPON50").error.getMessage().contains("兑换码已被使用"));
        assertTrue(exchange("NO-SUCH-CODE").error.getMessage().contains("兑换码无效"));
        // 50, not 100, proves the refused second use of COUPON50 added nothing.
        assertEquals(50, server.getStore().user("10002").coupon);
    }

    @Test
    public void experienceLoadsCategoriesReadTimesAndExperience() throws Exception {
        String uid = loginWriter();
        // Read times are recorded with the current local time so they fall within what the task
        // loads.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        assertTrue(new BookApi().addReadTime("m1", Collections.singletonList(new ReadTimeItem("b1001", 1800, now))));

        final Wait.Outcome out = new Wait.Outcome();
        // Kept in a variable so its category and read-time lists can be read after it finishes. It
        // has no onException, so a failure leaves result null and the assertNotNull below fails.
        final ExperienceLoadTask task = new ExperienceLoadTask(app(), uid) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        };
        task.execute();
        assertNotNull((ExperienceInfo) out.await().result);
        // One category and one read-time entry, matching the single 1800-second record added for
        // b1001.
        assertEquals(1, task.getCategoryInfos().size());
        assertEquals(1, task.getReadTimeInfos().size());

        final Wait.Outcome none = new Wait.Outcome();
        // An empty user id is refused just like a missing one, and the error reaches onException.
        new ExperienceLoadTask(app(), "") {
            @Override
            protected void onException(Exception e) {
                none.error = e;
            }

            @Override
            protected void onFinally() {
                none.done = true;
            }
        }.execute();
        assertEquals("userID is null", none.await().error.getMessage());
    }

    @Test
    public void notesAreExportedToAFileOncePerMark() throws Exception {
        // note and again are identical marks, yet the expected file names the first chapter once,
        // so duplicates are written only once.
        ReadNoteItem note = item("{rid:'r1',chapterTitle:'第一章',originalText:'青山',actionType:1,remarksText:'好句'}");
        ReadNoteItem again = item("{rid:'r1',chapterTitle:'第一章',originalText:'青山',actionType:1,remarksText:'好句'}");
        // actionType 2 with remarks: the expected text for this mark has no note line, only the
        // chapter and the quoted text.
        ReadNoteItem line = item("{rid:'r2',chapterTitle:'第二章',originalText:'长河',actionType:2,remarksText:'不写'}");
        final Wait.Outcome out = new Wait.Outcome();
        new NotesEmailTask(app(), Arrays.asList(note, again, line)) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        // The result is the path of the written file, which is read back as UTF-8. Each entry ends
        // with a blank line.
        String text = new String(Files.readAllBytes(new File((String) out.await().result).toPath()), StandardCharsets.UTF_8);
        assertEquals("第一章\n原文:青山\n笔记:好句\n\n第二章\n原文:长河\n\n", text);
    }

    /**
     * Gson's fromJson parses leniently, so the single-quoted, unquoted-key JSON used by the tests
     * is accepted.
     */
    private static ReadNoteItem item(String json) {
        return new ReadNoteItem(GsonUtil.getGson().fromJson(json, PageInfoPositionRecord.class));
    }
}
