// Stands in for the maker's server: chapter discussions, the forum and community pages, book
// tipping against the user's gold, messages and the community's totals: kept in this class and
// joined with the store's users, books and chapters. A reply to someone's post or discussion leaves them an
// unread message.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bookserver.AppInfo.hosted;
import static bookserver.BookServer.*;

class Community {

    private static final String NO_USER = "用户不存在", NO_POST = "帖子不存在";

    /** A chapter discussion (id D...), forum post (P...) or a reply to one (R..., parentId set). */
    static class Post {
        String id, parentId, replyId, chapterId, userId, nickName, content, time;
        int praiseCount, replyCount;
        transient Set<String> praisedBy = new LinkedHashSet<>();
    }

    /** A message to one user; read once the user has listed it. */
    static class Msg {
        String userId, title, content, time;
        boolean read;
    }

    /** A tip: who gave how much gold to which book. */
    static class Tip {
        String bookId, userId, nickName, time;
        int gold;
    }

    private final Store st;
    private final List<Post> posts = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<Tip> tips = new ArrayList<>();

    private Community(Store st) {
        this.st = st;
    }

    static void register(BookServer s) {
        Community c = new Community(s.store);
        Store st = s.store;
        s.on("/c/GetChapterDiscussCount", r -> {
            List<Map<String, Object>> dics = new ArrayList<>();
            for (String id : r.p("Ids").split(",")) if (!id.isEmpty()) {
                Map<String, Object> d = one("chapterId", id);
                d.put("count", c.list("D", null, id).size());
                dics.add(d);
            }
            return data(one("dics", dics));
        });
        s.on("/c/GetChapterDiscusss", r -> st.chapter(r.p("ChapterId")) == null ? refused("章节不存在")
                : data(page("discusses", sorted(c.list("D", null, r.p("ChapterId")), 1), r, "PageIndex", "PageSize")));
        s.on("/c/GetChapterDiscussReply", r -> c.replies(c.find("D", r.p("Id")), r));
        s.on("/w/CreateDiscuss", r -> {
            Store.Chapter chapter = st.chapter(r.p("ChapterId"));
            Post p = chapter == null ? null : c.add(r, "D", null, chapter.id, r.p("Content"));
            return p == null ? refused("发表失败") : data(p);
        });
        s.on("/w/PraiseDiscuss", r -> {
            String why = c.praise(c.find("D", r.p("DiscussId")), r.p("userId"));
            return why == null ? data(c.find("D", r.p("DiscussId"))) : refused(why);
        });
        s.on("/w/CreateDiscussReply", r -> {
            Post p = c.reply(r, c.find("D", r.p("DiscussId")), r.p("ReplyId"), r.p("Content"));
            return p == null ? refused("回复失败") : data(p);
        });

        s.on("/w/AddPost", r -> {
            Post p = c.add(r, "P", null, null, r.p("Intro"));
            return p == null ? refused("发帖失败") : data(p.id);
        });
        s.on("/w/AddPostReply", r -> {
            Post p = c.reply(r, c.find("P", r.p("PostId")), r.p("ReplyId"), r.p("Intro"));
            return p == null ? refused("回复失败") : data(p.id);
        });
        s.on("/Api/Forum/PraisePost", r -> {
            String why = c.praise(c.find("P", r.p("PostId")), r.p("UserId"));
            return why == null ? ok(r.p("PostId")) : result("0", why, null);
        });
        s.on("/Api/Forum/FindPostPraises", r -> {
            Post p = c.find("P", r.p("postId"));
            if (p == null) return result("0", NO_POST, null);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String uid : p.praisedBy) {
                Map<String, Object> praise = one("userId", uid);
                praise.put("nickName", st.user(uid).nickName);
                list.add(praise);
            }
            return ok(Store.page(list, r.i("page", 1), 20));
        });
        s.on("/c/GetBookPost", r -> data(page("posts", sorted(c.list("P", null, null), r.i("OrderType", 1)), r, "PageIndex", "PageSize")));
        s.on("/c/GetPostReply", r -> c.replies(c.find("P", r.p("PostId")), r));
        s.on("/c2/api/Community/UserUnReadMsgCount", r -> {
            int count = 0;
            for (Msg m : c.msgs) if (m.userId.equals(r.p("userId")) && !m.read) count++;
            return data(one("count", count));
        });
        s.on("/c1/api/Community/Index", r -> {
            Map<String, Object> data = c.totals();
            data.put("hotPosts", Store.page(sorted(c.list("P", null, null), 2), 1, 3));
            return data(data);
        });
        s.on("/c1/api/Community/PageAllPosts", r -> {
            int type = r.i("type", 0);
            List<Post> list = c.list(type == 1 ? "P" : type == 2 ? "D" : "", null, null);
            return data(page("posts", sorted(list, r.i("order", 1)), r, "pageIndex", "pageSize"));
        });
        s.on("/c/GetIrcGeneralInfo", r -> data(c.totals()));

        s.on("/c/GetMessageList", r -> {
            if (st.user(r.p("UserID")) == null) return refused(NO_USER);
            List<Msg> mine = new ArrayList<>();
            for (Msg m : c.msgs) if (m.userId.equals(r.p("UserID"))) mine.add(0, m);
            Reply reply = data(one("msgs", mine));
            for (Msg m : mine) m.read = true;
            return reply;
        });
        s.on("/u/GetMessageList", r -> st.user(r.p("UserID")) == null ? refused(NO_USER) : data(one("msgs", hosted(st.content.get("messages"), r))));

        s.on("/c/GetBookAwardInfo", r -> {
            if (st.book(r.p("bookId")) == null) return refused("书籍不存在");
            List<Tip> list = c.tipsOf(r.p("bookId"));
            Map<String, Object> data = one("awardUserTotal", list.stream().map(t -> t.userId).distinct().count());
            if (!r.p("onlyUserTotal").equals("true")) {
                data.put("awardGoldTotal", list.stream().mapToInt(t -> t.gold).sum());
                data.put("configs", st.content.get("awards"));
            }
            return data(data);
        });
        s.on("/c/GetBookAwardList", r -> {
            if (st.book(r.p("bookId")) == null) return refused("书籍不存在");
            List<Tip> list = c.tipsOf(r.p("bookId"));
            Collections.reverse(list);
            if (r.p("onlyTop3").equals("true")) {
                Map<String, Tip> byUser = new LinkedHashMap<>();
                for (Tip t : list) byUser.merge(t.userId, t, (a, b) -> c.tip(a.bookId, st.user(a.userId), a.gold + b.gold));
                list = new ArrayList<>(byUser.values());
                list.sort((a, b) -> b.gold - a.gold);
                list = Store.page(list, 1, 3);
            }
            return data(page("records", list, r, "pageIndex", "pageSize"));
        });
        s.on("/w/Reward", r -> {
            Store.User u = st.user(r.p("userId"));
            JsonObject book = st.book(r.p("bookId")), award = null;
            for (JsonElement e : st.content.getAsJsonArray("awards"))
                if (e.getAsJsonObject().get("id").getAsString().equals(r.p("configId"))) award = e.getAsJsonObject();
            if (u == null || book == null || award == null) return refused("打赏失败");
            int gold = award.get("gold").getAsInt();
            if (u.androidGoldNum < gold) return model(1003, "余额不足", null);
            st.change(u, "gold", -gold, "打赏《" + book.get("bookTitle").getAsString() + "》" + award.get("title").getAsString());
            c.tips.add(c.tip(book.get("bookID").getAsString(), u, gold));
            Map<String, String> data = one("gold", String.valueOf(gold));
            data.put("balance", String.valueOf((int) u.androidGoldNum));
            return data(data);
        });
    }

    /** Adds a post by the request's user; null for an unknown user or no content. */
    private Post add(Req r, String kind, String parentId, String chapterId, String content) {
        Store.User u = st.user(r.p("userId"));
        if (u == null || content.isEmpty()) return null;
        Post p = new Post();
        p.id = kind + (posts.stream().filter(o -> o.id.startsWith(kind)).count() + 1);
        p.parentId = parentId;
        p.chapterId = chapterId;
        p.userId = u.userID;
        p.nickName = u.nickName;
        p.content = content;
        p.time = now();
        posts.add(p);
        return p;
    }

    /** Replies to a post or discussion, or to one of its replies (replyId; "0" or empty: the post); its writer gets a message. */
    private Post reply(Req r, Post to, String replyId, String content) {
        Post reply = to == null ? null : add(r, "R", to.id, to.chapterId, content);
        if (reply == null) return null;
        to.replyCount++;
        Post target = find("R", replyId);
        if (target == null || !to.id.equals(target.parentId)) target = to;
        else reply.replyId = target.id;
        if (!target.userId.equals(reply.userId)) {
            Msg m = new Msg();
            m.userId = target.userId;
            m.title = reply.nickName + " 回复了你";
            m.content = content;
            m.time = reply.time;
            msgs.add(m);
        }
        return reply;
    }

    /** Counts a praise once per user: null when counted, else why not. */
    private String praise(Post p, String userId) {
        if (p == null || st.user(userId) == null) return p == null ? NO_POST : NO_USER;
        if (!p.praisedBy.add(userId)) return "已经赞过了";
        p.praiseCount++;
        return null;
    }

    private Reply replies(Post p, Req r) {
        if (p == null) return refused(NO_POST);
        Map<String, Object> data = page("replies", list("R", p.id, null), r, "PageIndex", "PageSize");
        data.put("post", p);
        return data(data);
    }

    private Post find(String kind, String id) {
        for (Post p : posts) if (p.id.equals(id) && p.id.startsWith(kind)) return p;
        return null;
    }

    /** The posts of a kind (id prefix, "" any) with this parent (null: top level), of this chapter when given, oldest first. */
    private List<Post> list(String kind, String parentId, String chapterId) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts)
            if (p.id.startsWith(kind) && (parentId == null || parentId.equals(p.parentId)) && (chapterId == null || chapterId.equals(p.chapterId))) list.add(p);
        if (parentId == null) list.removeIf(p -> p.parentId != null);
        return list;
    }

    private Map<String, Object> totals() {
        Map<String, Object> data = one("userCount", st.users.size());
        data.put("postCount", list("P", null, null).size());
        data.put("discussCount", list("D", null, null).size());
        return data;
    }

    private List<Tip> tipsOf(String bookId) {
        List<Tip> list = new ArrayList<>();
        for (Tip t : tips) if (t.bookId.equals(bookId)) list.add(t);
        return list;
    }

    private Tip tip(String bookId, Store.User u, int gold) {
        Tip t = new Tip();
        t.bookId = bookId;
        t.userId = u.userID;
        t.nickName = u.nickName;
        t.gold = gold;
        t.time = now();
        return t;
    }

    /** Newest first, or (order 2) most praised first. */
    private static List<Post> sorted(List<Post> list, int order) {
        Collections.reverse(list);
        if (order == 2) list.sort((a, b) -> b.praiseCount - a.praiseCount);
        return list;
    }

    private static Map<String, Object> page(String key, List<?> list, Req r, String index, String size) {
        Map<String, Object> m = one("total", list.size());
        m.put(key, Store.page(list, r.i(index, 1), r.i(size, 20)));
        return m;
    }
}
