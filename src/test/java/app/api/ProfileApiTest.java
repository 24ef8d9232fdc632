/*
 * Checks that profile edits and reading preferences are kept for the logged-in reader. A new
 * nickname shows on the next login and the intro lands in the stored record. The chosen categories
 * come back in order, with two books, the first being b1002. The preference id set by updatePerfId
 * is read back as the month tag type.
 */
package app.api;

import com.pelverix.model.Book;
import com.pelverix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileApiTest extends ApiServerBase {

    @Test
    public void profileAndPreferencesAreKeptPerUser() throws Exception {
        ReaderWebApi api = new ReaderWebApi();
        User user = loginReader();
        String id = user.getUserID();

        assertTrue(api.modifyNickName(id, "新名字"));
        assertTrue(api.updateUserDetail(id, "新名字", "2", "爱读书", null));
        assertEquals("爱读书", stored(id).intro);
        assertEquals("新名字", loginReader().getNickName());

        assertTrue(api.saveUserCategory(id, "2,3"));
        assertEquals(Arrays.asList("2", "3"), api.getUserCategories(id));
        List<Book> books = api.getUserCategoryBooks(id);
        assertEquals(2, books.size());
        assertEquals("b1002", books.get(0).getBookID());

        api.updatePerfId(id, 3);
        assertEquals(3, api.getMonthBigTagType());
        assertEquals(1, api.getBookProgressList(id, "1").size());
        assertNotNull(api.getUserHomePage(id));
    }
}
