/*
 * Exercises BookApi's book, chapter and purchase calls against the server. It covers detail and
 * batch lookups, chapter lists and content, and purchases paid from coupons or gold. The server is
 * started once per class, so the balances and purchases one test leaves behind are visible to the
 * others. Where that matters, tests read the balance first and check the change.
 */
package app.api;

import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** Books, chapters and purchases as the app asks for them. */
@RunWith(RobolectricTestRunner.class)
public class BookApiTest extends ApiServerBase {

    private final BookApi api = new BookApi();

    private OnLineBuyResult buy(String userId, String bookId, String... chapterIds) throws Exception {
        // The book's detail is fetched first because purchaseChapters takes the Book itself; the
        // two false flags are passed through unchanged.
        return api.purchaseChapters(api.getBookDetail(bookId, "test").getBook(), userId, Arrays.asList(chapterIds), "test", false, false);
    }

    @Test
    public void bookDetailAndMetadata() throws Exception {
        Book book = api.getBookDetail("b1003", "test").getBook();
        assertEquals("长河纪年", book.getBookTitle());
        assertTrue(book.paySupportAll());
        // Ids are joined with ":::". The unknown "nope" is dropped, and the other two keep their
        // order.
        List<Book> books = api.getBookInfos("b1001:::b1003:::nope");
        assertEquals(2, books.size());
        assertEquals("b1003", books.get(1).getBookID());
        assertEquals(2, api.getBookStartChapter("b1003"));
        // Of the two ids, only b1002 yields an update flag.
        assertEquals(1, api.getUpdateFlags(Arrays.asList("b1002", "nope")).size());
        assertNull(api.getBookFreeExpire("b1003"));
    }

    @Test
    public void chapterListsContentAndKeys() throws Exception {
        List<OnLineChapterInfo> chapters = api.getAllChapterInfo("b1003");
        assertEquals(3, chapters.size());
        assertEquals("b1003c2", chapters.get(1).getId());
        assertEquals(15, chapters.get(1).getCoin());
        // The cut-off is parsed in the JVM's default time zone, and only chapter c3 counts as
        // updated after it.
        long feb = new SimpleDateFormat("yyyy-MM-dd").parse("2026-02-01").getTime();
        assertEquals("b1003c3", api.getChaptersByLastUpdateTime("b1003", feb).get(0).getId());
        assertTrue(api.findChapterContent("b1003", "10001", "b1003c1", "test", "txt").getContent().startsWith("长河从雪山下流出来"));
        // An unbought priced chapter returns null content rather than throwing.
        assertNull("a priced chapter not bought", api.findChapterContent("b1003", "10001", "b1003c2", "test", "txt"));
        assertFalse(api.getBookDownloadKey(api.getBookDetail("b1003", "test").getBook()).isEmpty());
    }

    @Test
    public void purchasesTakeTheBalanceAndAreRecorded() throws Exception {
        loginReader();
        // Before any purchase the call returns null, not an empty list.
        assertNull("nothing bought yet", api.getPurchasedChapterIds("b1003", "10001", 0));
        OnLineBuyResult bought = buy("10001", "b1003", "b1003c2");
        // The 15-coin chapter is paid entirely from coupons: 15 coupons are taken and no gold.
        // That leaves 5 coupons, so the user held 20 beforehand.
        assertEquals(15, bought.getBuyCoupon());
        assertEquals(0, bought.getBuyCoin());
        assertTrue(bought.getContentlist().get(0).getContent().startsWith("码头建成那年"));
        assertEquals(5, stored("10001").coupon);
        assertEquals(Collections.singletonList("b1003c2"), api.getPurchasedChapterIds("b1003", "10001", 0));
        assertNotNull(api.findChapterContent("b1003", "10001", "b1003c2", "test", "txt"));

        // The balance is read first so that the 50 deduction is checked against whatever earlier
        // tests left.
        float gold = stored("10001").androidGoldNum;
        assertFalse(api.checkBuyBook("10001", "b1002"));
        assertTrue(api.purchaseBook("b1002", "10001", "read123", 50, true, null, null));
        assertTrue(api.checkBuyBook("10001", "b1002"));
        assertEquals(gold - 50, stored("10001").androidGoldNum, 0f);
        // Buying the whole book records all of its chapters as purchased.
        assertEquals(Arrays.asList("b1002c1", "b1002c2"), api.getPurchasedChapterIds("b1002", "10001", 0));
        assertEquals(1, api.getBatchChapterConfig("b1001").size());
    }

    @Test
    public void lowBalanceIsRefusedAndNothingIsTaken() throws Exception {
        try {
            // User 10002 holds 5 gold, which is too little for chapter c3 and for the 30-coin
            // book. Both calls fail, and neither changes the balance or the purchase records.
            buy("10002", "b1001", "b1001c3");
            fail();
        } catch (GoldCoinTooLittleException expected) {
        }
        try {
            api.purchaseBook("b1001", "10002", "write123", 30, false, null, null);
            fail();
        } catch (GoldCoinTooLittleException expected) {
        }
        assertEquals(5f, stored("10002").androidGoldNum, 0f);
        assertNull(api.getPurchasedChapterIds("b1001", "10002", 0));
        assertFalse(api.checkBuyBook("10002", "b1001"));
    }

    @Test
    public void onlyPricedChaptersNotYetBoughtAreCharged() throws Exception {
        float gold = stored("10001").androidGoldNum;
        // Chapter c1 is free, so it costs nothing. Chapter c3 costs 10 the first time and 0 when
        // bought again, and its content is still returned, so the net gold change is 10.
        assertEquals(0, buy("10001", "b1001", "b1001c1").getBuyCoin());
        assertEquals(10, buy("10001", "b1001", "b1001c3").getBuyCoin());
        OnLineBuyResult again = buy("10001", "b1001", "b1001c3");
        assertEquals(0, again.getBuyCoin());
        assertTrue(again.getContentlist().get(0).getContent().startsWith("夜里下起了雨"));
        assertEquals(gold - 10, stored("10001").androidGoldNum, 0f);
    }
}
