/*
 * Checks chapter purchases against the local book server that ApiServerBase provides. Users log in
 * through UserLoginTask, which also saves the system account. Two tests drive SignleBuyActivity by
 * tapping its buy button and wait for the screen to close or for a dialog to show. The others run
 * PurchaseChaptersTask directly and collect its callbacks in a Wait.Outcome. Afterwards the tests
 * check the balance in the server's store, the bought-chapter list in ChapterCache and the chapter
 * text saved through ChapterHelper.
 */
package com.pelverix.task;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.R;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.base.Wait;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.task.online.PurchaseChaptersTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiServerBase;
import app.api.BookApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying a chapter from the reader: the purchase screen runs PurchaseChaptersTask with the user's balance. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseChaptersTaskTest extends ApiServerBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in as the app does, which also saves the system account the task needs. */
    private static void login(String name, String password) throws Exception {
        // Only onFinally is overridden, so a failed login is not reported here; it surfaces later
        // in the assertions.
        final Wait.Outcome out = new Wait.Outcome();
        new UserLoginTask(app(), name, password, "test") {
            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        out.await();
    }

    private static Book book(String id) throws Exception {
        return new BookApi().getBookDetail(id, "test").getBook();
    }

    private static float gold(String userId) {
        // Read straight from the server's store, so a charge is seen even if the app's cached user
        // lags behind.
        return server.getStore().user(userId).androidGoldNum;
    }

    /** Opens the purchase screen the reader opens for a chapter and taps its button. */
    private static SignleBuyActivity buyOnScreen(Book book, int index) throws Exception {
        // The chapter is picked by its position in ChapterCache's list for the book: index 2 is
        // the third chapter, b1001c3 in the tests.
        SignleBuyActivity screen = Robolectric.buildActivity(SignleBuyActivity.class,
                SignleBuyActivity.createIntent(app(), book, ChapterCache.getChapterInfoList(book.getBookID()).get(index))).setup().get();
        // The tap starts the purchase; the screen's later state tells the test how it ended.
        screen.findViewById(R.id.act_book_form_btn).performClick();
        return screen;
    }

    private static Wait.Outcome run(Book book, String startChapterId) throws Exception {
        final Wait.Outcome out = new Wait.Outcome();
        new PurchaseChaptersTask(app(), book, startChapterId) {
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
    public void readerBuysAPaidChapterWithTheBalanceAndKeepsItsText() throws Exception {
        login("reader", "read123");
        float before = gold("10001");
        Book book = book("b1001");
        SignleBuyActivity screen = buyOnScreen(book, 2);
        // Closing the screen marks the end of the purchase; its result intent returns the same
        // chapter index that was opened.
        Wait.until("the purchase screen closed", screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("start_chapter_id_index", -1));
        // The chapter costs 10, so the reader's balance drops by exactly that amount.
        assertEquals(before - 10, gold("10001"), 0f);
        assertTrue(ChapterCache.getBoughtChapterIds("b1001").contains("b1001c3"));
        // The bought chapter's text is stored locally, so ChapterHelper can load it after the
        // purchase.
        assertTrue(ChapterHelper.loadText(book, "b1001c3").startsWith("夜里下起了雨"));
        assertNotNull(new BookDao().getBook("b1001"));
    }

    @Test
    public void lowBalanceOffersTopUpAndTakesNothing() throws Exception {
        login("writer", "write123");
        Book book = book("b1001");
        // The writer's balance is 5, below the chapter's price of 10, so the screen offers a
        // top-up instead of buying.
        SignleBuyActivity screen = buyOnScreen(book, 2);
        // Polls the newest dialog until its content view shows the top-up message; a dialog with
        // another text keeps the wait going.
        Wait.until("the top-up dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(R.id.dialog_content);
            return text != null && text.getText().toString().equals("余额不足是否前往充值？");
        });
        // The screen stays open, the balance stays 5 and no chapter text is stored.
        assertFalse(screen.isFinishing());
        assertEquals(5f, gold("10002"), 0f);
        assertNull(ChapterHelper.loadText(book, "b1001c3"));
    }

    @Test
    public void freeChapterIsFetchedWithoutBuying() throws Exception {
        login("writer", "write123");
        Book book = book("b1001");
        // b1001c1 is free, so the task only fetches the text: no error, no result, no charge and
        // no bought entry.
        Wait.Outcome out = run(book, "b1001c1");
        assertNull(out.error);
        assertNull("only a purchase has a result", out.result);
        assertTrue(ChapterHelper.loadText(book, "b1001c1").startsWith("天刚亮"));
        assertEquals(5f, gold("10002"), 0f);
        assertTrue(ChapterCache.getBoughtChapterIds("b1001").isEmpty());
    }

    @Test
    public void anImagelessCartoonChapterStaysBought() throws Exception {
        login("reader", "read123");

        // The cartoon book is built from JSON here rather than fetched, with payAll set to true.
        Book cartoon = GsonUtil.getGson().fromJson("{bookID:'b1003',bookTitle:'长河纪年',bookFormat:'cartoon',payAll:true}", Book.class);
        Wait.Outcome out = run(cartoon, "b1003c2");
        assertNull(out.error);
        // The purchase of b1003c2 reports 15, and the chapter is recorded as bought even though it
        // has no images.
        assertEquals(15, ((OnLineBuyResult) out.result).getBuyCoupon());
        assertTrue(ChapterCache.getBoughtChapterIds("b1003").contains("b1003c2"));
    }
}
