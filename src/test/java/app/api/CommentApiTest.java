/*
 * Checks ForumApi's comment calls. A new comment or reply must raise the per-book list, the user's
 * list and the totals by exactly one, and praising a comment is allowed once per user. Counts are
 * read before writing, so the checks hold whatever other tests have already added.
 */
package app.api;

import com.pelverix.enums.SortOrder;
import com.pelverix.exception.ServerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Book comments, replies and praises. */
@RunWith(RobolectricTestRunner.class)
public class CommentApiTest extends ApiServerBase {

    private final ForumApi forum = new ForumApi();

    @Test
    public void aCommentOrReplyWrittenIsListedAndCounted() throws Exception {
        loginReader();
        // getCommentTotalCount is called once for each key, and each call returns a map of totals
        // by key.
        int comments = forum.getCommentTotalCount().get("commentCount"), replies = forum.getCommentTotalCount().get("replyCount");
        int onBook = forum.getCommentList("b1003", 1, 1).size(), toWriter = forum.getUserComments("10002", 1, true).size();
        assertNotNull(forum.addBookComment("b1003", "好书", "河水写得好。", 5));
        assertEquals(onBook + 1, forum.getCommentList("b1003", 1, 1).size());
        assertEquals(onBook + 1, new BookApi().getComments("b1003", 0).size());
        assertEquals(comments + 1, (int) forum.getCommentTotalCount().get("commentCount"));
        assertTrue(forum.addCommentReply("3", "", "说得对。"));
        // The reply to comment "3" then appears in the list that getUserComments returns for user
        // 10002 with the true flag.
        assertEquals(toWriter + 1, forum.getUserComments("10002", 1, true).size());
        assertEquals(replies + 1, (int) forum.getCommentTotalCount().get("replyCount"));
        assertNotNull(forum.getBookComments("b1003", SortOrder.hottest, 1));
        assertNotNull(forum.getMyReplies(1));
        assertTrue(new BookApi().getComments("b1002", 0).isEmpty());
    }

    @Test
    public void aPraiseCountsOncePerUser() throws Exception {
        assertTrue(forum.praiseComment("10001", "1"));
        try {
            // A repeat praise by the same user throws ServerException with the server's message. A
            // different user may still praise, which brings the total to 2.
            forum.praiseComment("10001", "1");
            fail();
        } catch (ServerException e) {
            assertEquals("已经赞过了", e.getMessage());
        }
        assertTrue(forum.praiseComment("10002", "1"));
        assertEquals(2, forum.getCommentPraises("1").size());
    }
}
