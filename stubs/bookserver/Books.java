// Stands in for the maker's server: book detail, chapter lists, text and keys and purchases
// against the user's coins and coupons, worked out from the store.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bookserver.BookServer.*;

class Books {

    private static final String NO_BOOK = "书籍不存在", LOW = "余额不足";

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/c/GetBookDetail", r -> {
            JsonObject book = st.book(r.p("BookId"));
            return book == null ? refused(NO_BOOK) : data(one("book", book));
        });
        s.on("/c1/api/Book/GetBookInfos", r -> {
            List<JsonObject> books = new ArrayList<>();
            for (String id : r.p("BookIds").split(",")) if (st.book(id.trim()) != null) books.add(st.book(id.trim()));
            return data(one("books", books));
        });
        s.on("/w/GetUpdateFlag", r -> {
            List<Map<String, Object>> infos = new ArrayList<>();
            if (r.json.has("BookIds")) for (JsonElement id : r.json.getAsJsonArray("BookIds")) {
                List<Store.Chapter> list = st.chaptersOf(id.getAsString());
                if (list.isEmpty()) continue;
                Store.Chapter last = list.get(list.size() - 1);
                Map<String, Object> flag = new LinkedHashMap<>();
                flag.put("bookId", id.getAsString());
                flag.put("chapterCount", list.size());
                flag.put("lastChapterOrder", last.order);
                flag.put("lastUpdateTime", list.stream().map(c -> c.updateTime).max(String::compareTo).get());
                infos.add(flag);
            }
            return data(one("infos", infos));
        });
        s.on("/getBookStartChapter", r -> {
            if (st.book(r.p("bookID")) == null) return result("0", NO_BOOK, null);
            String start = "";
            for (Store.Chapter c : st.chaptersOf(r.p("bookID"))) if (c.coin > 0 && start.isEmpty()) start = String.valueOf(c.order);
            return ok(Arrays.asList(one("startChapter", start)));
        });
        s.on("/c2/api/Book/GetBookFree", r -> {
            JsonObject book = st.book(r.p("bookId"));
            if (book == null) return refused(NO_BOOK);
            long end = num(book, "freeEndTime");
            Map<String, Object> data = one("bookId", r.p("bookId"));
            data.put("expire", end > System.currentTimeMillis() ? format(end) : "");
            return data(data);
        });
        s.on("/c/GetBookJs", r -> st.book(r.p("BookId")) == null ? refused(NO_BOOK) : data(one("url", r.host + "/js/book/" + r.p("BookId") + ".js")));

        s.on("/c/GetAllChapterInfoByBookId", r -> st.book(r.p("bookId")) == null ? refused(NO_BOOK) : data(chapterList(st.chaptersOf(r.p("bookId")))));
        s.on("/c/GetLastChapter", r -> {
            List<Store.Chapter> last = new ArrayList<>();
            for (String id : r.p("bookId").split(",")) {
                List<Store.Chapter> list = st.chaptersOf(id.trim());
                if (!list.isEmpty()) last.add(list.get(list.size() - 1));
            }
            return data(chapterList(last));
        });
        s.on("/GetNewChapterInfoByBookID", r -> st.book(r.p("bookID")) == null ? result("0", NO_BOOK, null)
                : ok(updatedSince(st, r.p("bookID"), r.p("lastUpdateDate"))));
        s.on("/Api/Book/GetChaptersByLastUpdateTime", r -> st.book(r.p("bookId")) == null ? result("0", NO_BOOK, null)
                : ok(updatedSince(st, r.p("bookId"), format(Long.parseLong("0" + r.p("LastUpdateTime"))))));
        s.on("/c/GetChapterPreview", r -> {
            List<Map<String, Object>> prcs = new ArrayList<>();
            for (String id : r.p("ids").split(",")) {
                Store.Chapter c = st.chapter(id.trim());
                if (c == null) continue;
                Map<String, Object> p = one("chapterId", c.id);
                p.put("bookId", c.bookId);
                p.put("title", c.title);
                p.put("content", st.texts.get(c.id).split("\n")[0]);
                prcs.add(p);
            }
            return data(one("prcs", prcs));
        });
        s.on("/WebApi/User/FindChapterContent", r -> {
            Store.Chapter c = st.chapter(r.p("ChapterId"));
            if (c == null || !c.bookId.equals(r.p("BookId"))) return result("0", "章节不存在", null);
            if (price(st, st.user(r.p("UserId")), st.book(c.bookId), c) > 0) return result("0", "请先购买本章", null);
            return ok(content(st, c, 0, 0));
        });
        s.on("/c/GetBookDownloadKey", r -> {
            boolean known = r.i("IdType", 0) == 0 ? st.book(r.p("Id")) != null : st.chapter(r.p("Id")) != null;
            return known ? data(one("key", md5(s.salt + ":" + r.p("Id")))) : refused(NO_BOOK);
        });

        s.on("/WebApi/User/PurchaseChapter", r -> {
            Store.User u = st.user(r.p("UserId"));
            JsonObject book = st.book(r.p("BookId"));
            if (u == null || book == null) return result("0", u == null ? "用户不存在" : NO_BOOK, null);
            List<Store.Chapter> buy = new ArrayList<>();
            if (r.p("IsBuyAll").equals("true")) buy.addAll(st.chaptersOf(r.p("BookId")));
            else for (String id : r.p("ChapterIds").split(",")) {
                Store.Chapter c = st.chapter(id.trim());
                if (c == null || !c.bookId.equals(r.p("BookId"))) return result("0", "章节不存在", null);
                buy.add(c);
            }
            if (buy.isEmpty()) return result("0", "章节不存在", null);
            int cost = 0;
            for (Store.Chapter c : buy) cost += price(st, u, book, c);
            int[] paid = pay(st, u, book, cost, "购买《" + book.get("bookTitle").getAsString() + "》" + buy.size() + "章");
            if (paid == null) return result("1003", LOW, null);
            for (Store.Chapter c : buy) st.boughtBy(u.userID).add(c.id);
            Store.Chapter first = st.chapter(r.p("ChapterIds").split(",")[0].trim());
            return ok(content(st, buy.contains(first) ? first : buy.get(0), paid[0], paid[1]));
        });
        s.on("/PurchaseHistory", r -> {
            Store.User u = st.user(r.p("BookStore_uID"));
            JsonObject book = st.book(r.p("bookID"));
            if (u == null || book == null || !u.password.equals(r.p("BookStore_pWD"))) return text("false");
            return text(buyBook(st, u, book) == null ? "-100" : "true");
        });
        s.on("/WebApi/User/PurchaseFileBook", r -> {
            Store.User u = st.user(r.p("UserId"));
            JsonObject book = st.book(r.p("BookId"));
            if (u == null || book == null) return result("0", u == null ? "用户不存在" : NO_BOOK, null);
            int[] paid = buyBook(st, u, book);
            if (paid == null) return result("1003", LOW, null);
            Map<String, Object> back = one("buyCoin", paid[0]);
            back.put("buyCoupon", paid[1]);
            return ok(back);
        });
        s.on("/getPurchaseChaptersByUserID", r -> {
            Set<String> own = st.boughtBy(r.p("BookStore_uID"));
            List<String> ids = new ArrayList<>();
            for (Store.Chapter c : st.chaptersOf(r.p("bookID"))) if (own.contains(c.id) || own.contains(c.bookId)) ids.add(c.id);
            return ids.isEmpty() ? text("1") : ok(ids);
        });
        s.on("/CheckBuyBookForUserID", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", "1");
            m.put("message", "success");
            m.put("returnJSON", null);
            m.put("extendInfo", one("isBuy", String.valueOf(st.boughtBy(r.p("userID")).contains(r.p("bookID")))));
            return json(m);
        });
        s.on("/GetBatchChapterConfig", r -> {
            List<Map<String, Object>> configs = new ArrayList<>();
            for (String id : r.p("bookID").split(",")) {
                JsonObject book = st.book(id.trim());
                if (book == null) continue;
                int count = 0, coin = 0;
                for (Store.Chapter c : st.chaptersOf(id.trim())) if (c.coin > 0) {
                    count++;
                    coin += c.coin;
                }
                Map<String, Object> config = one("bookId", id.trim());
                config.put("chapterCount", count);
                config.put("coin", coin);
                config.put("payAll", flag(book, "payAll"));
                config.put("needBuyAll", flag(book, "needBuyAll"));
                configs.add(config);
            }
            return ok(configs);
        });
    }

    /** What the user pays for a chapter now: nothing when it is free, bought (or its book), in a free period, or a VIP book for a VIP. */
    private static int price(Store st, Store.User u, JsonObject book, Store.Chapter c) {
        long now = System.currentTimeMillis();
        Set<String> own = u == null ? Collections.<String>emptySet() : st.boughtBy(u.userID);
        boolean free = own.contains(c.id) || own.contains(c.bookId) || num(book, "freeEndTime") > now
                || flag(book, "isVip") && u != null && u.vipEndTime > now;
        return free ? 0 : c.coin;
    }

    /** Takes the cost, coupons first where the book takes them: {gold, coupons} paid, or null when the balance is too low. */
    private static int[] pay(Store st, Store.User u, JsonObject book, int cost, String desc) {
        int coupons = flag(book, "payAll") ? Math.min(u.coupon, cost) : 0, gold = cost - coupons;
        if (u.androidGoldNum < gold) return null;
        if (coupons > 0) st.change(u, "coupon", -coupons, desc);
        if (gold > 0) st.change(u, "gold", -gold, desc);
        return new int[]{gold, coupons};
    }

    /** Buys the whole book at its price (nothing when bought already or a VIP book for a VIP); null when too low a balance. */
    private static int[] buyBook(Store st, Store.User u, JsonObject book) {
        String id = book.get("bookID").getAsString();
        boolean free = st.boughtBy(u.userID).contains(id) || flag(book, "isVip") && u.vipEndTime > System.currentTimeMillis();
        int[] paid = pay(st, u, book, free || !book.has("bookScore") ? 0 : (int) book.get("bookScore").getAsFloat(), "购买《" + book.get("bookTitle").getAsString() + "》");
        if (paid == null) return null;
        st.boughtBy(u.userID).add(id);
        if (!u.books.contains(id)) u.books.add(id);
        return paid;
    }

    private static Map<String, Object> content(Store st, Store.Chapter c, int coin, int coupon) {
        Map<String, Object> m = one("chapterId", c.id);
        m.put("content", st.texts.get(c.id));
        m.put("buyCoin", coin);
        m.put("buyCoupon", coupon);
        return m;
    }

    private static Map<String, Object> chapterList(List<Store.Chapter> list) {
        Map<String, Object> m = one("chapters", list);
        m.put("count", list.size());
        return m;
    }

    private static List<Store.Chapter> updatedSince(Store st, String bookId, String since) {
        List<Store.Chapter> list = new ArrayList<>();
        for (Store.Chapter c : st.chaptersOf(bookId)) if (c.updateTime.compareTo(since) > 0) list.add(c);
        return list;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
