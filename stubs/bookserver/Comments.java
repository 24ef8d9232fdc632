// Stands in for the maker's server: book comments: lists (new, good, by book, by user, mine, replies),
// totals and counts per book, adding a comment or a reply, and praises (one per user and comment). Comments and
// replies are the store's (seeded, then written); praises are kept here.
package bookserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static bookserver.BookServer.*;
import static bookserver.Catalogue.*;

class Comments {

    private final Store st;
    /** The time of each praise by comment id, then user id. */
    private final Map<String, Map<String, String>> praises = new HashMap<>();

    private Comments(Store st) {
        this.st = st;
    }

    static void register(BookServer s) {
        Comments cs = new Comments(s.store);
        Store st = s.store;
        s.on("/GetComments", r -> ok(Store.page(cs.list(c -> str(c, "bookId").equals(r.p("bookID")), 1), 1, r.i("topnum", 10))));
        s.on("/GetNewComments", r -> ok(Store.page(cs.list(c -> true, 1), r.i("pageNumber", 1), PAGE)));
        s.on("/Api/Comment/TotalCount", r -> {
            Map<String, Integer> totals = new LinkedHashMap<>();
            totals.put("commentCount", st.comments.size());
            totals.put("replyCount", st.replies.size());
            totals.put("praiseCount", cs.praises.values().stream().mapToInt(Map::size).sum());
            return ok(totals);
        });
        s.on("/Api/Comment/CommentCountList", r -> {
            List<JsonObject> books = new ArrayList<>();
            if (r.p("bookIds").isEmpty()) books.addAll(st.booksOf(r.p("userId")));
            else for (String id : r.p("bookIds").split(",")) if (st.book(id.trim()) != null) books.add(st.book(id.trim()));
            List<Map<String, Object>> clubs = new ArrayList<>();
            for (JsonObject b : books) {
                Map<String, Object> club = one("bookId", str(b, "bookID"));
                club.put("bookTitle", str(b, "bookTitle"));
                club.put("bookDesc", str(b, "bookDesc"));
                club.put("bookCoverURL", r.host + "/cover/" + str(b, "bookID") + ".jpg");
                club.put("postCount", cs.list(c -> str(c, "bookId").equals(str(b, "bookID")), 1).size());
                clubs.add(club);
            }
            return ok(clubs);
        });
        s.on("/Api/Comment/CommentList", r -> ok(Store.page(cs.list(c -> str(c, "bookId").equals(r.p("bookId")), r.i("order", 1)),
                r.i("page", 1), r.i("pageSize", 10))));
        s.on("/Api/Comment/GoodCommentList", r -> ok(Store.page(cs.list(c -> flag(c, "good"), 1), r.i("page", 1), r.i("pageSize", 10))));
        s.on("/Api/Comment/FindCommentByUserId", r -> ok(Store.page(cs.list(c -> str(c, "userId").equals(r.p("userId")), 1), r.i("page", 1), r.i("pageSize", 10))));
        s.on("/Api/Comment/FindReplyComment", r -> ok(Store.page(cs.replies(x -> !str(x, "userId").equals(r.p("userId"))
                && (str(cs.comment(str(x, "commentId")), "userId").equals(r.p("userId")) || str(cs.reply(str(x, "replyId")), "userId").equals(r.p("userId")))),
                r.i("page", 1), r.i("pageSize", 10))));
        s.on("/Api/Comment/FindCommentPraises", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> p : cs.praises.getOrDefault(r.p("commentId"), new HashMap<>()).entrySet()) {
                Map<String, Object> m = one("userId", p.getKey());
                m.put("nickName", st.user(p.getKey()) == null ? "" : st.user(p.getKey()).nickName);
                m.put("time", p.getValue());
                list.add(0, m);
            }
            return ok(Store.page(list, r.i("page", 1), 20));
        });
        s.on("/Api/Comment/PraiseComment", r -> {
            if (st.user(r.p("UserId")) == null || cs.comment(r.p("CommentId")) == null) return result("0", "评论不存在", null);
            Map<String, String> by = cs.praises.computeIfAbsent(r.p("CommentId"), k -> new LinkedHashMap<>());
            if (by.containsKey(r.p("UserId"))) return result("0", "已经赞过了", null);
            by.put(r.p("UserId"), now());
            return ok(String.valueOf(by.size()));
        });
        s.on("/w/AddComment", r -> {
            if (st.user(r.p("userId")) == null || st.book(r.p("BookId")) == null) return refused("评论失败");
            if (r.p("Intro").isEmpty()) return refused("评论内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(st.comments.size() + 1));
            c.addProperty("bookId", r.p("BookId"));
            c.addProperty("userId", r.p("userId"));
            c.addProperty("title", r.p("Title"));
            c.addProperty("intro", r.p("Intro"));
            c.addProperty("point", r.i("Point", 0));
            c.addProperty("time", now());
            st.comments.add(c);
            return data(one("id", str(c, "id")));
        });
        s.on("/w/AddCommentReply", r -> {
            if (st.user(r.p("userId")) == null || cs.comment(r.p("CommentId")) == null) return refused("评论不存在");
            if (!r.p("ReplyId").isEmpty() && !str(cs.reply(r.p("ReplyId")), "commentId").equals(r.p("CommentId"))) return refused("回复不存在");
            if (r.p("Intro").isEmpty()) return refused("回复内容不能为空");
            JsonObject x = new JsonObject();
            x.addProperty("id", String.valueOf(st.replies.size() + 1));
            x.addProperty("commentId", r.p("CommentId"));
            x.addProperty("replyId", r.p("ReplyId"));
            x.addProperty("userId", r.p("userId"));
            x.addProperty("intro", r.p("Intro"));
            x.addProperty("time", now());
            st.replies.add(x);
            return data(str(x, "id"));
        });
        s.on("/c/GetGoodCommentList", r -> data(paged("comments", cs.list(c -> flag(c, "good"), 1), r.i("PageIndex", 1), r.i("PageSize", 40))));
        s.on("/c/GetBookCommentList", r -> data(paged("comments", cs.list(c -> str(c, "bookId").equals(r.p("BookId")), r.i("Order", 1)),
                r.i("PageIndex", 1), r.i("PageSize", 40))));
        s.on("/c/GetBookCommentReplyList", r -> {
            JsonObject c = cs.comment(r.p("CommentId"));
            Map<String, Object> data = paged("replies", cs.replies(x -> str(x, "commentId").equals(r.p("CommentId"))), r.i("PageIndex", 1), r.i("PageSize", 40));
            data.put("comment", c == null ? null : cs.view(c));
            return data(data);
        });
        s.on("/u/GetUserComment", r -> data(paged("comments", cs.list(c -> str(c, "userId").equals(r.p("userId")), 1), r.i("PageIndex", 1), r.i("PageSize", 40))));
        s.on("/u/GetUserReply", r -> data(paged("replies", cs.replies(x -> str(x, "userId").equals(r.p("userId"))), r.i("PageIndex", 1), r.i("PageSize", 40))));
    }

    /** The comments that pass the test as the app shows them: 1 newest first, 2 most praised and replied first. */
    private List<JsonObject> list(Predicate<JsonObject> test, int order) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.comments) if (test.test(c)) list.add(view(c));
        list.sort(order == 2 ? Comparator.comparingLong((JsonObject c) -> num(c, "praiseCount") + num(c, "replyCount")).reversed()
                : Comparator.comparing((JsonObject c) -> str(c, "time")).reversed());
        return list;
    }

    /** The replies that pass the test, newest first, with their writer's name. */
    private List<JsonObject> replies(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : st.replies) if (test.test(x)) {
            JsonObject v = x.deepCopy();
            v.addProperty("nickName", st.user(str(x, "userId")) == null ? "" : st.user(str(x, "userId")).nickName);
            v.addProperty("bookId", str(comment(str(x, "commentId")), "bookId"));
            list.add(0, v);
        }
        return list;
    }

    /** A comment with its writer's name, its book's title and its counts of praises and replies. */
    private JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        Store.User u = st.user(str(c, "userId"));
        v.addProperty("nickName", u == null ? "" : u.nickName);
        v.addProperty("bookTitle", st.book(str(c, "bookId")) == null ? "" : str(st.book(str(c, "bookId")), "bookTitle"));
        v.addProperty("praiseCount", praises.getOrDefault(str(c, "id"), new HashMap<>()).size());
        v.addProperty("replyCount", replies(x -> str(x, "commentId").equals(str(c, "id"))).size());
        return v;
    }

    private JsonObject comment(String id) {
        return find(st.comments, "id", id);
    }

    /** A reply by id; an empty object when there is none. */
    private JsonObject reply(String id) {
        JsonObject x = find(st.replies, "id", id);
        return x == null ? new JsonObject() : x;
    }
}
