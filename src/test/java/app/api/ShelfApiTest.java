/*
 * Exercises the shelf side of the API for the logged-in reader: reading progress synced to the
 * cloud, queries over it by user, category and keyword, the password-checked book list, favourites
 * and notes. Progress records come from progress(), which fixes every other field and lets each
 * test choose the book, chapter and timestamp. The second test shows that sync keeps whichever
 * record carries the later timestamp, not the one sent last.
 */
package app.api;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** Shelf, cloud progress, notes and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ShelfApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();
    private final BookApi books = new BookApi();

    /**
     * Only the book id, chapter index and timestamp vary and the other arguments are fixed. The
     * title is chosen by id: b1002 gets its own, and every other id gets the second one.
     */
    private static UpdateProgressParam progress(String bookId, int chapter, String date) {
        UpdateProgressParam p = new UpdateProgressParam(bookId, chapter, 10, 0.5f, date);
        p.setBookTitle(bookId.equals("b1002") ? "城南旧事录" : "长河纪年");
        return p;
    }

    /**
     * Reduces a book list to its ids, in order, for comparison with expected id lists.
     */
    private static List<String> ids(List<Book> list) {
        List<String> ids = new ArrayList<>();
        for (Book b : list) ids.add(b.getBookID());
        return ids;
    }

    @Test
    public void shelfProgressNotesAndFavouritesFollowTheUser() throws Exception {
        String uid = loginReader().getUserID();
        assertTrue(api.syncCloudBooks(Arrays.asList(progress("b1002", 3, "2026-01-01 10:00:00"), progress("b1003", 1, "2026-01-01 11:00:00"))));
        assertEquals(2, api.getProgressBooksByUserId(uid, "").size());
        // Of the two synced books, only one falls under category 2 and only one matches the
        // keyword.
        assertEquals(1, api.getProgressBooksByCategory(uid, "", "2", "1").size());
        assertEquals(1, api.searchProgressBooks(uid, "长河").size());
        assertEquals(2, books.getUploadBooks(null, 1).getBooks().size());
        // getMyBooks lists three ids when given the reader's password and returns null when given
        // a wrong one.
        assertEquals(Arrays.asList("b1001", "b1002", "b1003"), ids(books.getMyBooks(uid, "read123", 1)));
        assertNull(books.getMyBooks(uid, "wrong", 1));
        // Deleting b1003's progress leaves one record, and the md5 list for the user then has one
        // entry too.
        assertTrue(api.deleteBookProgress(uid, "b1003"));
        assertEquals(1, api.getProgressBooksByUserId(uid, "").size());
        assertEquals(1, api.getMd5ByUserId(uid).size());

        // The last argument switches the favourite: 1 adds b1003 and 0 removes it, and each change
        // is checked through the collected count.
        assertTrue(books.addOrRemoveFavourite("b1003", 1, 1));
        assertEquals(1, books.getCollectedBooks(1).getBooks().size());
        assertEquals(Collections.singletonList("b1003"), ids(books.getMyBooksAlt(uid, "read123", 1)));
        assertTrue(books.addOrRemoveFavourite("b1003", 1, 0));
        assertEquals(0, books.getCollectedBooks(1).getBooks().size());

        // Two notes for b1001, one of them without content, give one note book id and two notes
        // for that book. Another user, 10002, sees no progress at all.
        assertTrue(api.updateNoteProgress(uid, "[{\"bookID\":\"b1001\",\"rid\":\"n1\",\"content\":\"青山\"},{\"bookID\":\"b1001\",\"rid\":\"n2\"}]"));
        assertEquals(1, api.getUserNoteBookIds(uid).size());
        assertEquals(2, api.getUserNoteProgress(uid, "b1001").size());
        assertEquals(0, api.getProgressBooksByUserId("10002", "").size());
    }

    @Test
    public void progressSyncKeepsTheNewerRecord() throws Exception {
        String uid = loginReader().getUserID();
        // Chapter 7 is sent first, then an older record for chapter 2 that must not replace it. A
        // third record, newer than both, does replace it with chapter 9.
        api.syncCloudBooks(Collections.singletonList(progress("b1002", 7, "2026-02-02 10:00:00")));
        api.syncCloudBooks(Collections.singletonList(progress("b1002", 2, "2026-02-01 10:00:00")));
        assertTrue(GsonUtil.getGson().toJson(api.getProgressBooksByUserId(uid, "")).contains("\"chapterIndex\":7"));
        api.syncCloudBooks(Collections.singletonList(progress("b1002", 9, "2026-02-03 10:00:00")));
        assertTrue(GsonUtil.getGson().toJson(api.getProgressBooksByUserId(uid, "")).contains("\"chapterIndex\":9"));
        // A favourite for an unknown book id must throw, and any exception passes.
        try {
            books.addOrRemoveFavourite("no-such-book", 1, 1);
            fail();
        } catch (Exception refused) {
        }
    }
}
