/*
 * Runs keyword search and the hot-word lists against the test server's catalogue. Both titles and
 * authors are matched, results are compared as book ids through CatalogueApiTest.ids, and a
 * keyword with no match gives an empty list.
 */
package app.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static app.api.CatalogueApiTest.ids;
import static org.junit.Assert.*;

/** Search by keywords, hot keys and words. */
@RunWith(RobolectricTestRunner.class)
public class SearchApiTest extends ApiServerBase {

    private final BookApi api = new BookApi();

    @Test
    public void searchMatchesTitlesAndAuthors() throws Exception {
        assertEquals(Arrays.asList("b1001", "b1004"), ids(api.searchBooksByKeyWords("林原", 1)));
        assertEquals(Collections.singletonList("b1003"), ids(api.searchBooksByKeyWords("长河", 1)));
        assertTrue(api.searchBooksByKeyWords("无此书", 1).isEmpty());
        assertNotNull(api.searchKeyWordBooks("青山", 1, 10));
    }

    @Test
    public void hotKeysFollowTheSearchesMade() throws Exception {
        // Two identical searches put their keyword first among the hot keys. The web list asked
        // with -1 is as long as the whole hot-key list, and asked with 2 it holds one entry.
        api.searchBooksByKeyWords("青山", 1);
        api.searchBooksByKeyWords("青山", 1);
        assertEquals("青山", api.getHotKeys().get(0));
        ReaderWebApi web = new ReaderWebApi();
        assertEquals(api.getHotKeys().size(), web.getSearchHotWords(-1).size());
        assertEquals(1, web.getSearchHotWords(2).size());
        assertNotNull(web.getSearchLenovo("青"));
        assertNotNull(web.getSearchDefaultWords());
        assertNotNull(web.getRichConfigInfo());
    }
}
