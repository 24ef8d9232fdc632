/*
 * Exercises chapter discussions, forum posts, messages and tipping as two users. loginReader and
 * loginWriter switch the app's current user between steps. The writer's reply to the discussion
 * must leave one unread message for the reader, and listing the messages clears it.
 */
package app.api;

import com.pelverix.enums.SortOrder;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

/** Chapter discussions, the forum, messages and tipping as the app asks for them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();
    private final ForumApi forum = new ForumApi();

    /**
     * Mirrors loginReader in ApiServerBase for the writer account, which the later balance checks
     * read as user 10002.
     */
    private static User loginWriter() throws Exception {
        User user = new ReaderWebApi().login("writer", "write123", "youloft", null, "test");
        UserManager.setUser(user);
        return user;
    }

    @Test
    public void discussionsAreCountedPerChapterPraisedOnceAndARepliedWriterHasAnUnreadMessage() throws Exception {
        loginReader();
        assertTrue(api.createDiscuss("b1001c1", "渡口这段写得好"));
        // Discussion counts are per chapter: c1 shows the new one, and c2 stays at 0.
        assertEquals(0, new BookApi().getChapterDiscussCount(Arrays.asList("b1001c2")).get(0).getCount());
        assertEquals(1, new BookApi().getChapterDiscussCount(Arrays.asList("b1001c1")).get(0).getCount());
        assertNotNull(api.getChapterDiscuss("b1001c1", 1, 20));
        // The unread count is read before the writer acts, so the later +1 check is relative.
        int unread = forum.getUnreadMsgCount();

        loginWriter();
        assertTrue(api.praiseDiscuss("D1"));
        try {
            api.praiseDiscuss("D1");
            fail("a praise counts once");
        } catch (ServerException once) {
        }
        assertTrue(api.createDiscussReply("D1", "", "同感"));
        assertNotNull(api.getChapterDiscussReply("D1", 1, 20));

        loginReader();
        assertEquals(unread + 1, forum.getUnreadMsgCount());
        assertFalse(api.getMessageListC("10001").isEmpty());
        // getMessageListC marks the listed messages read, so the count drops to 0 afterwards.
        assertEquals("listed messages are read", 0, forum.getUnreadMsgCount());
        assertFalse(api.getMessageListU("10001").isEmpty());
    }

    @Test
    public void forumPostsRepliesAndCommunityPages() throws Exception {
        loginReader();
        assertTrue(forum.addPost("今天读完了长河纪年"));
        loginWriter();
        assertTrue(forum.addPostReply("P1", "", "推荐"));
        assertTrue(forum.praisePost("10002", "P1"));
        assertNotNull(forum.getPostReply("P1", 1));
        // After the reader's post and the writer's reply and praise, P1 has exactly one praise.
        assertEquals(1, forum.getPostPraises("P1").size());
        assertNotNull(forum.getBookPost(SortOrder.hottest, 1));
        assertNotNull(api.getCommunityHomeTop());
        assertNotNull(api.getCommunityHomePosts(1, 1, 0, null));
        try {
            // A reply to P9, a post that does not exist, must throw ServerException.
            forum.addPostReply("P9", "", "没有这个帖子");
            fail();
        } catch (ServerException noPost) {
        }
    }

    @Test
    public void aTipTakesGoldAndALowBalanceIsCode1003() throws Exception {
        BookApi books = new BookApi();
        loginReader();
        assertEquals(0, books.getBookAwardInfo("b1001", true).getAwardUserTotal());
        // A tip of "1" leaves reader 10001 with 400 gold, both in the reply and in the store. The
        // award user total goes from 0 to 1.
        assertEquals("400", books.reward("b1001", "1").get("balance"));
        assertEquals(400f, stored("10001").androidGoldNum, 0f);
        assertEquals(1, books.getBookAwardInfo("b1001", true).getAwardUserTotal());
        assertNotNull(books.getBookAwardList("b1001", true, 1, 10));

        loginWriter();
        try {
            // The writer's 5 gold is too little for the tip: GoldCoinTooLittleException is thrown,
            // the balance is unchanged, and the award total stays at 1.
            books.reward("b1001", "1");
            fail();
        } catch (GoldCoinTooLittleException low) {
        }
        assertEquals(5f, stored("10002").androidGoldNum, 0f);
        assertEquals(1, books.getBookAwardInfo("b1001", true).getAwardUserTotal());
    }
}
