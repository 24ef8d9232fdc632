/*
 * Checks the list and filter calls of BookApi and ForumApi against the server's catalogue. It
 * covers lists by type, author, tag, series, partner and rank, tag and category lookups, and
 * filters that narrow or empty a list. Orders are compared as exact id lists, so any ranking
 * change on the server shows up here.
 */
package app.api;

import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.VIPReqType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The catalogue and its filters. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueApiTest extends ApiServerBase {

    private final BookApi api = new BookApi();
    private final ForumApi forum = new ForumApi();

    /**
     * The helper is package-private and static so that HomeApiTest can import it. It keeps list
     * order, so the assertions check ranking as well as membership.
     */
    static List<String> ids(List<Book> list) {
        List<String> ids = new ArrayList<>();
        for (Book b : list) ids.add(b.getBookID());
        return ids;
    }

    @Test
    public void catalogueListsBooksAndTheirGroups() throws Exception {
        // "hot" returns all four books, with b1003 first.
        assertEquals(Arrays.asList("b1003", "b1001", "b1002", "b1004"), ids(api.getBooksByType("hot", 1)));
        assertEquals(Arrays.asList("b1001", "b1004"), ids(api.getBooksByAuthor("林原", 1)));
        assertEquals(Arrays.asList("b1001", "b1003"), ids(api.getBooksByTagId("102", 1)));
        // Series s1 with the argument "2" returns b1004 before b1001.
        assertEquals(Arrays.asList("b1004", "b1001"), ids(api.getBooksBySeriesId("s1", 1, "2")));
        assertEquals(Arrays.asList("b1001", "b1003"), ids(api.getBooksByPartner("p1", 1)));
        assertEquals(1, api.getSeriesByBookId("b1004").size());
        assertEquals(3, api.getAllRanks().size());
        // Rank 2 orders the same four books differently from the "hot" list.
        assertEquals(Arrays.asList("b1004", "b1001", "b1003", "b1002"), ids(api.getBooksByRankId("2", 1)));
        assertEquals(2, api.getBookTagsById("b1001").size());
        assertEquals(3, api.getCategoryTags("1").size());
        assertEquals(2, api.getHotTags().size());
        assertEquals(1, api.getTagsByCategoryId("3").size());
        assertEquals(2, forum.getBigCategories().size());
        assertEquals(3, forum.getBookStackCategories().size());
        // These two calls are only checked for a non-null reply with the given filter combination.
        assertNotNull(api.getBooksByCategory("1", "", 1, BookRechargeType.free, WritingStatus.all, 1, 0, 0));
        assertNotNull(new ReaderWebApi().getBookAuthorInfo("林原", 1, "b1001"));
    }

    @Test
    public void filtersLeaveOutWhatDoesNotMatch() throws Exception {
        // Rank 3 with 2 as its last argument narrows the list to b1002 alone.
        assertEquals(Collections.singletonList("b1002"), ids(api.getBooksByRank("3", 1, 2)));
        assertEquals(1, forum.getVipCategories(1).size());
        assertEquals(1, forum.getVipCategoryBooks("1", 1, 1, 1, 1).getBooks().size());
        // Changing the second argument from 1 to 2 empties the same VIP category.
        assertTrue(forum.getVipCategoryBooks("1", 2, 1, 1, 1).getBooks().isEmpty());
        assertEquals(2, api.getBooksByReqType(BookReqType.finished, "", 1).getBooks().size());
        assertEquals(1, api.getBooksByReqType(BookReqType.hot, "104", 1).getBooks().size());
        assertEquals(1, api.getVipBooksByConditions(1, VIPReqType.finished, "").getBooks().size());
        assertEquals(1, api.getVipZoneRankList("3", 1).getBooks().size());
        // An author or tag with no books yields an empty list, not null or an error.
        assertTrue(api.getBooksByAuthor("无名氏", 1).isEmpty());
        assertTrue(api.getBooksByTagId("105", 1).isEmpty());
    }
}
