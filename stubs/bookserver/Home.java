// Stands in for the maker's server: the home and featured pages: home tags and sections, featured tag cards
// (also the free and VIP ones) and their "more" pages, recommendations, shelf banners and tags, books by date and
// tail recommendations. A featured page (TagId) is the seed's cards of that page; a card holds the books of its
// book tag (VIP or free ones only when the card says so). Worked out from the store's books and users.
package bookserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bookserver.BookServer.*;
import static bookserver.Catalogue.*;

class Home {

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/GetHomeTag", r -> ok(tags(st, t -> !where(st, b -> ids(b, "tags").contains(str(t, "id"))).isEmpty())));
        s.on("/GetHomeInfos", r -> {
            Map<String, Object> names = new LinkedHashMap<>();
            names.put("hot", "热门");
            names.put("new", "新书");
            names.put("finished", "完本");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("order", new ArrayList<>(names.keySet()));
            info.put("keyname", names);
            int code = 1;
            for (String key : names.keySet()) info.put(key, Store.page(byReqType(st.books, code++), r.i("pid", 1), 6));
            return ok(info);
        });
        Route featured = r -> data(featured(st, r.p("TagId"), "", r.i("ReqType", 0), r.p("freeTagId")));
        s.on("/c/GetJingXuanTagInfo", featured);
        s.on("/c1/api/Free/GetTagInfos", featured);
        s.on("/c1/api/HomeBook/GetTagInfos", r -> data(featured(st, r.p("TagId"), r.p("Id"), 0, "")));
        s.on("/c1/api/HomeBook/GetPrimaryTitle", r -> {
            List<Map<String, Object>> titles = new ArrayList<>();
            for (JsonObject card : st.cards) if (str(card, "page").equals(r.p("TagId"))) titles.add(named(str(card, "id"), str(card, "title"), cardBooks(st, card).size()));
            Map<String, Object> data = one("tagId", r.p("TagId"));
            data.put("titles", titles);
            return data(data);
        });
        s.on("/c1/api/Ament/Content", r -> {
            List<JsonObject> free = sorted(where(st, b -> num(b, "freeEndTime") > System.currentTimeMillis()), 1);
            Map<String, Object> ad = new LinkedHashMap<>();
            if (!free.isEmpty()) {
                String id = str(free.get(0), "bookID");
                ad.put("icon", r.host + "/cover/" + id + ".jpg");
                Map<String, Object> land = one("bookId", id);
                land.put("title", str(free.get(0), "bookTitle"));
                land.put("url", r.host + "/book/" + id);
                ad.put("land", land);
            }
            return data(one("ad", free.isEmpty() ? null : ad));
        });
        s.on("/c/GetBooksByBookTag", r -> more(st, r, b -> true));
        s.on("/c1/api/Free/GetBooksByBookTag", r -> more(st, r, b -> !flag(b, "isVip")));
        s.on("/c1/api/Free/GetFreeBooksByBookTag", r -> more(st, r, b -> num(b, "freeEndTime") > System.currentTimeMillis()));
        s.on("/c1/api/HomeBook/GetContentTagBooks", r -> data(paged(sorted(where(st, b -> ids(b, "tags").contains(r.p("ContentTagId"))), 1),
                r.i("PageIndex", 1), r.i("PageSize", 25))));
        s.on("/c/GetRecommendBooks", r -> {
            JsonObject book = st.book(r.p("ID"));
            return data(one("books", book == null ? new ArrayList<>() : sorted(where(st, b -> b != book && (str(b, "primaryCategory").equals(str(book, "primaryCategory"))
                    || ids(b, "tags").stream().anyMatch(ids(book, "tags")::contains))), 1)));
        });
        s.on("/c/GetNewRecommondBooks", r -> data(one("books", sorted(where(st, b -> ids(b, "tags").contains(r.p("tagId"))), 2))));
        s.on("/c2/api/BookShelf/GetHomeTimeBooks", r -> {
            List<JsonObject> list = where(st, b -> num(b, "freeEndTime") > System.currentTimeMillis());
            list.sort(Comparator.comparingLong(b -> num(b, "freeEndTime")));
            return data(one("books", list));
        });
        s.on("/u/GetUserLoveBooks", r -> data(one("books", love(st, st.user(r.p("UserId"))))));
        s.on("/c2/api/Book/GetRecommendBooks", r -> {
            Store.User u = st.user(r.p("userId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : st.categories) if (u == null || u.categories.isEmpty() || u.categories.contains(str(c, "id"))) {
                Map<String, Object> m = named(str(c, "id"), str(c, "name"), 0);
                List<JsonObject> books = sorted(where(st, b -> str(b, "primaryCategory").equals(str(c, "id"))), 1);
                m.put("bookCount", books.size());
                m.put("books", books);
                list.add(m);
            }
            return data(one("tagBooks", list));
        });
        s.on("/c2/api/PreferentialRecommend/GetPreferentialCards", r -> {
            List<Map<String, Object>> cards = new ArrayList<>();
            JsonObject big = find(st.bigCategories, "id", r.p("tagType"));
            if (big != null) for (String c : ids(big, "categories")) {
                List<JsonObject> books = where(st, b -> str(b, "primaryCategory").equals(c) && num(b, "freeEndTime") > System.currentTimeMillis());
                if (books.isEmpty()) continue;
                Map<String, Object> card = named(c, st.categoryName(c) + "限免", books.size());
                card.put("books", books);
                cards.add(card);
            }
            return data(one("tags", cards));
        });
        s.on("/c2/api/Book/GetAppTypeBooks", r -> {
            Store.User u = st.user(r.p("userId"));
            return data(one("books", sorted(where(st, b -> u == null || String.valueOf(u.bigTagType).equals(bigTagType(st, str(b, "primaryCategory")))), 1)));
        });
        s.on("/c/GetPinterest", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject card : st.cards) {
                List<JsonObject> books = cardBooks(st, card);
                if (!str(card, "page").equals(r.p("TagId")) || books.isEmpty()) continue;
                Map<String, Object> m = named(str(card, "id"), str(card, "title"), books.size());
                m.put("image", r.host + "/cover/" + str(books.get(0), "bookID") + ".jpg");
                list.add(m);
            }
            return data(one("bookTags", list));
        });
        s.on("/c/GetBuiltInBook", r -> data(one("books", sorted(where(st, b -> !flag(b, "isVip")
                && (r.i("tagId", 0) == 0 || r.p("tagId").equals(bigTagType(st, str(b, "primaryCategory"))))), 1))));
        s.on("/c/GetSignRecommendations", r -> data(one("books", Store.page(notOwned(st, r.p("userId")), 1, 3))));
        s.on("/c/GetBookShelfBanner", r -> {
            List<Map<String, Object>> banners = new ArrayList<>();
            for (JsonObject b : Store.page(notOwned(st, r.p("userId")), 1, 3)) {
                Map<String, Object> m = one("bookId", str(b, "bookID"));
                m.put("title", str(b, "bookTitle"));
                m.put("image", r.host + "/cover/" + str(b, "bookID") + ".jpg");
                m.put("url", r.host + "/book/" + str(b, "bookID"));
                banners.add(m);
            }
            return data(one("banners", banners));
        });
        s.on("/c2/api/BookShelf/GetBookShelfTag", r -> {
            List<String> ids = new ArrayList<>();
            for (JsonObject b : where(st, b -> num(b, "freeEndTime") > System.currentTimeMillis())) ids.add(str(b, "bookID"));
            Map<String, Object> data = one("platform", r.i("Platform", 0));
            data.put("title", ids.isEmpty() ? "" : "限时免费");
            data.put("bookIds", ids);
            return data(data);
        });
        s.on("/c/GetRecommendStatus", r -> {
            int count = love(st, st.user(r.p("userId"))).size();
            Map<String, Object> data = one("show", count > 0);
            data.put("count", count);
            return data(data);
        });
        s.on("/c2/api/BookShelf/GetRecBooksByDate", r -> {
            String date = r.p("date");
            if (date.isEmpty()) for (JsonObject b : st.books) if (str(b, "onlineDate").compareTo(date) > 0) date = str(b, "onlineDate");
            String day = date;
            Map<String, Object> data = one("date", day);
            data.put("books", where(st, b -> str(b, "onlineDate").equals(day)));
            return data(data);
        });
        s.on("/c2/api/BookTailRecommend/GetBookTailRecommend", r -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Map<String, Object> t : tags(st, tag -> r.i("bigTagType", 0) == 0 || r.p("bigTagType").equals(bigTagType(st, str(tag, "categoryId")))))
                if ((Integer) t.get("bookCount") > 0) {
                    t.put("books", Store.page(sorted(where(st, b -> ids(b, "tags").contains(t.get("id"))), 1), 1, 3));
                    topics.add(t);
                }
            return data(paged("topics", topics, r.i("brPageIndex", 1), r.i("brPageSize", 2)));
        });
        s.on("/c2/api/BookTailRecommend/GetMoreBooks", r -> data(paged(sorted(where(st, b -> ids(b, "tags").contains(r.p("tagId"))), 1),
                r.i("pageIndex", 1), r.i("pageSize", 20))));
    }

    /** The cards of a featured page (or the one asked for), each with its books of one big tag type (0 = all). */
    private static Map<String, Object> featured(Store st, String page, String cardId, int bigTagType, String freeTagId) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (JsonObject card : st.cards) {
            if (!str(card, "page").equals(page) || !cardId.isEmpty() && !cardId.equals(str(card, "id"))
                    || !freeTagId.isEmpty() && !freeTagId.equals(str(card, "id"))) continue;
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject b : cardBooks(st, card))
                if (bigTagType == 0 || String.valueOf(bigTagType).equals(bigTagType(st, str(b, "primaryCategory")))) books.add(b);
            Map<String, Object> m = named(str(card, "id"), str(card, "title"), books.size());
            m.put("title", str(card, "title"));
            m.put("books", books);
            cards.add(m);
        }
        Map<String, Object> data = one("tagId", page);
        data.put("bookTags", cards);
        return data;
    }

    /** A card's books: those of its book tag, VIP or free ones only when the card says so; most read first. */
    private static List<JsonObject> cardBooks(Store st, JsonObject card) {
        return sorted(where(st, b -> ids(b, "tags").contains(str(card, "tag")) && (!card.has("vip") || flag(card, "vip") == flag(b, "isVip"))), 1);
    }

    /** A card's "more" page: its books that pass the test. */
    private static Reply more(Store st, Req r, java.util.function.Predicate<JsonObject> test) {
        JsonObject card = find(st.cards, "id", r.p("BookTagId"));
        List<JsonObject> books = new ArrayList<>();
        if (card != null) for (JsonObject b : cardBooks(st, card)) if (test.test(b)) books.add(b);
        Map<String, Object> data = paged(books, r.i("PageIndex", 1), r.i("PageSize", 25));
        data.put("title", card == null ? "" : str(card, "title"));
        return data(data);
    }

    /** Books in the categories the user likes that they have not got yet, most read first. */
    private static List<JsonObject> love(Store st, Store.User u) {
        return u == null ? new ArrayList<>() : sorted(where(st, b -> u.categories.contains(str(b, "primaryCategory")) && !u.books.contains(str(b, "bookID"))), 1);
    }

    /** The most read books the user has not got. */
    private static List<JsonObject> notOwned(Store st, String userId) {
        Store.User u = st.user(userId);
        return sorted(where(st, b -> u == null || !u.books.contains(str(b, "bookID")) && !st.boughtBy(u.userID).contains(str(b, "bookID"))), 1);
    }
}
