/*
 * Checks the home, featured and recommendation calls of BookApi and ReaderWebApi after the reader
 * logs in, comparing sizes and ordered ids through CatalogueApiTest.ids. The second test checks
 * that the free and VIP pages return only their own books. It also checks that an unknown tag
 * gives an empty page.
 */
package app.api;

import com.pelverix.model.HomeInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static app.api.CatalogueApiTest.ids;
import static org.junit.Assert.*;

/** Home, featured cards and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class HomeApiTest extends ApiServerBase {

    private final BookApi api = new BookApi();

    @Test
    public void homeFeaturedAndRecommendations() throws Exception {
        loginReader();
        HomeInfos home = api.getHomeInfos(1);
        // getBookListMap groups the home lists by key, and "finished" holds b1003 and then b1002.
        assertEquals(Arrays.asList("b1003", "b1002"), ids(home.getBookListMap().get("finished")));
        assertEquals(4, api.getHomeTags().size());
        assertEquals(2, api.getJingxuanVipCards(0).size());
        assertNotNull(api.getJingxuanTagInfo(1, 0, 0));
        assertNotNull(api.getBookTagCardMore("11", 1));
        assertEquals(Collections.singletonList("b1004"), ids(api.getHomeTimeBooks().getBooks()));
        // getUserLoveBooks takes the user id explicitly and returns one book for 10001.
        assertEquals(1, api.getUserLoveBooks("10001").size());
        assertEquals(2, api.getRecommendBooks("b1001").size());
        assertEquals(1, api.getHobbyRecommendBooks().size());
        assertEquals(3, api.getBookshelfBanners().size());
        assertEquals(1, api.getBooksByBookTag("552", 1).getBooks().size());
        assertEquals(1, new ReaderWebApi().getBookTailRecommendMore("104", 1).getBooks().size());
    }

    @Test
    public void freeAndVipPagesKeepToTheirBooks() throws Exception {
        assertEquals(Arrays.asList("b1003", "b1001"), ids(api.getBuiltInBooks(1).getBooks()));
        assertEquals(Arrays.asList("b1004", "b1001"), ids(api.getNewRecommendBooks(101).getBooks()));
        assertEquals(1, api.getPreferentialCards(1).size());
        // Page 1 of the preferential cards holds one card, and page 2 is empty.
        assertTrue(api.getPreferentialCards(2).isEmpty());
        assertEquals(1, api.getBooksByBookTag("32", 1).getBooks().size());
        assertEquals(1, api.getBooksByBookTag("551", 1).getBooks().size());
        // An unknown tag yields an empty book list, not null.
        assertTrue(api.getBooksByBookTag("nope", 1).getBooks().isEmpty());
    }
}
