// Stands in for the maker's server: the catalogue: books by type, series, partner, rank, author, tag and
// category with their filters, request types and VIP conditions; ranks, tags, categories, book-stack and VIP
// categories and author info, worked out from the store's books and the seed's categories, tags, series and ranks.
// Its book queries are shared with Home and Search.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static bookserver.BookServer.*;

class Catalogue {

    /** Page size of the legacy book lists. */
    static final int PAGE = 15;

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/GetBooks", r -> {
            int code = r.p("type").equals("hot") ? 1 : r.p("type").equals("new") ? 2 : r.p("type").equals("finished") ? 3 : 0;
            return ok(code == 0 ? new ArrayList<>() : Store.page(byReqType(where(st, b -> true), code), r.i("pageNumber", 1), PAGE));
        });
        s.on("/getBooksBySeriesID", r -> {
            // type is the sort code followed by the 13-digit time of the call: "2" lists the series backwards.
            String type = r.p("type"), sort = type.length() > 13 ? type.substring(0, type.length() - 13) : type;
            List<JsonObject> list = new ArrayList<>();
            JsonObject series = find(st.series, "id", r.p("seriesID"));
            if (series != null) for (JsonElement id : series.getAsJsonArray("books")) if (st.book(id.getAsString()) != null) list.add(st.book(id.getAsString()));
            if (sort.equals("2")) Collections.reverse(list);
            return ok(Store.page(list, r.i("pageNumber", 1), PAGE));
        });
        s.on("/getSeriesByBookID", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject series : st.series) if (ids(series, "books").contains(r.p("bookID"))) {
                Map<String, Object> m = named(series.get("id").getAsString(), str(series, "name"), series.getAsJsonArray("books").size());
                m.put("intro", str(series, "intro"));
                list.add(m);
            }
            return ok(list);
        });
        s.on("/GetBooksByPartner", r -> ok(Store.page(where(st, b -> !r.p("userID").isEmpty() && str(b, "partner").equals(r.p("userID"))), r.i("pageNumber", 1), PAGE)));
        s.on("/GetAllRank", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject rank : st.ranks) list.add(named(str(rank, "id"), str(rank, "name"), rank(st, rank, 0, false).size()));
            return ok(list);
        });
        s.on("/GetBooksByRankID", r -> {
            JsonObject rank = find(st.ranks, "id", r.p("rankID"));
            return ok(rank == null ? new ArrayList<>() : Store.page(rank(st, rank, r.i("rankType", 0), false), r.i("pageNumber", 1), PAGE));
        });
        s.on("/GetBooksByBookAuthor", r -> ok(Store.page(where(st, b -> str(b, "bookAuthor").equals(r.p("bookAuthor"))), r.i("pageNumber", 1), PAGE)));
        s.on("/GetBooksByTagID", r -> ok(Store.page(where(st, b -> ids(b, "tags").contains(r.p("tagID"))), r.i("pageNumber", 1), PAGE)));
        s.on("/getTags", r -> {
            String type = r.p("type"), id = r.p("ID");
            JsonObject book = st.book(id);
            return ok(tags(st, t -> type.equals("BookID") && book != null && ids(book, "tags").contains(str(t, "id"))
                    || type.equals("CID") && str(t, "categoryId").equals(id) || type.equals("hot") && t.has("hot") && t.get("hot").getAsBoolean()));
        });
        s.on("/WebApi/Tag/FindByCategoryId", r -> ok(tags(st, t -> str(t, "categoryId").equals(r.p("categoryId")))));
        s.on("/c/GetBooksByCategory", r -> {
            int recharge = r.i("BookRechargeType", 0), writing = r.i("WritingStatus", 0), from = r.i("StartWordCount", 0), to = r.i("EndWordCount", 0);
            List<JsonObject> list = where(st, b -> (r.p("CategoryId").isEmpty() || str(b, "primaryCategory").equals(r.p("CategoryId")))
                    && (r.p("TagId").isEmpty() || ids(b, "tags").contains(r.p("TagId")))
                    && (recharge == 0 || flag(b, "isVip") == (recharge == 2)) && writing(b, writing)
                    && num(b, "wordCount") >= from && (to <= 0 || num(b, "wordCount") <= to));
            return data(paged(sorted(list, r.i("Order", 0)), r.i("PageIndex", 1), r.i("PageSize", 20)));
        });
        s.on("/c/GetBooksByReqType", r -> data(paged(byReqType(where(st, b -> keyed(b, r.p("Key"))), r.i("BookReqType", 0)), r.i("PageIndex", 1), r.i("PageSize", 20))));
        s.on("/c/GetVIPBooksByConditions", r -> data(paged(byReqType(where(st, b -> flag(b, "isVip") && keyed(b, r.p("Key"))), r.i("VIPReqType", 0)),
                r.i("PageIndex", 1), r.i("PageSize", 20))));
        s.on("/c/GetRankBook", r -> {
            JsonObject rank = find(st.ranks, "id", r.p("ID"));
            return data(paged(rank == null ? new ArrayList<>() : rank(st, rank, 0, true), r.i("PageIndex", 1), r.i("PageSize", 25)));
        });
        s.on("/c2/api/BookAuthor/GetBookAuthorInfo", r -> {
            JsonObject author = find(st.authors, "name", r.p("bookAuthor"));
            Map<String, Object> data = paged(where(st, b -> str(b, "bookAuthor").equals(r.p("bookAuthor")) && !str(b, "bookID").equals(r.p("masterBookId"))),
                    r.i("pageIndex", 1), r.i("pageSize", 10));
            data.put("bookAuthor", r.p("bookAuthor"));
            data.put("intro", author == null ? "" : str(author, "intro"));
            return data(data);
        });
        s.on("/c/GetCategorys", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject big : st.bigCategories) {
                List<Map<String, Object>> small = categories(st, big, b -> true);
                Map<String, Object> m = named(str(big, "id"), str(big, "name"), small.stream().mapToInt(c -> (Integer) c.get("bookCount")).sum());
                m.put("categories", small);
                list.add(m);
            }
            return data(one("results", list));
        });
        s.on("/c2/api/BookStacks/GetBookStackCategory", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : st.categories) {
                Map<String, Object> m = named(str(c, "id"), str(c, "name"), where(st, b -> str(b, "primaryCategory").equals(str(c, "id"))).size());
                m.put("bigTagType", bigTagType(st, str(c, "id")));
                m.put("tags", tags(st, t -> str(t, "categoryId").equals(str(c, "id"))));
                list.add(m);
            }
            return data(one("bookStackCategories", list));
        });
        s.on("/c/GetVIPSearchCondition", r -> {
            JsonObject big = find(st.bigCategories, "id", r.p("BigTagType"));
            return data(one("categroys", big == null ? new ArrayList<>() : categories(st, big, b -> flag(b, "isVip"))));
        });
        s.on("/c/GetBooksByVIPConditons", r -> {
            int writing = r.i("WritingStatus", 0);
            List<JsonObject> list = where(st, b -> flag(b, "isVip") && str(b, "primaryCategory").equals(r.p("CategoryId")) && writing(b, writing)
                    && (r.i("BigTagType", 0) == 0 || r.p("BigTagType").equals(bigTagType(st, str(b, "primaryCategory")))));
            return data(paged(sorted(list, r.i("Order", 0)), r.i("PageIndex", 1), r.i("PageSize", 50)));
        });
    }

    /** The store's books that pass the test, in seed order. */
    static List<JsonObject> where(Store st, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : st.books) if (test.test(b)) list.add(b);
        return list;
    }

    /** Orders books: 1 most read first, 2 newest first, 3 longest first; anything else keeps the order. */
    static List<JsonObject> sorted(List<JsonObject> books, int order) {
        List<JsonObject> list = new ArrayList<>(books);
        if (order == 1) list.sort(Comparator.comparingLong((JsonObject b) -> num(b, "clicks")).reversed());
        else if (order == 2) list.sort(Comparator.comparing((JsonObject b) -> str(b, "onlineDate")).reversed());
        else if (order == 3) list.sort(Comparator.comparingLong((JsonObject b) -> num(b, "wordCount")).reversed());
        return list;
    }

    /** A request type (BookReqType and VIPReqType codes): 1 hot, 2 newest, 3 finished (most read first). */
    static List<JsonObject> byReqType(List<JsonObject> books, int code) {
        if (code != 3) return sorted(books, code);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books) if (flag(b, "finished")) list.add(b);
        return sorted(list, 1);
    }

    /** A rank's books: its order, of finished books when it says so, of one big tag type (0 = all), of VIP books only when asked. */
    static List<JsonObject> rank(Store st, JsonObject rank, int bigTagType, boolean vip) {
        return sorted(where(st, b -> (!flag(rank, "finished") || flag(b, "finished")) && (!vip || flag(b, "isVip"))
                && (bigTagType == 0 || String.valueOf(bigTagType).equals(bigTagType(st, str(b, "primaryCategory"))))), (int) num(rank, "order"));
    }

    /** The big tag type (big category id) a category belongs to, "" when none. */
    static String bigTagType(Store st, String categoryId) {
        for (JsonObject big : st.bigCategories) if (ids(big, "categories").contains(categoryId)) return str(big, "id");
        return "";
    }

    /** The categories of a big category with their count of books that pass the test; those with none left out. */
    static List<Map<String, Object>> categories(Store st, JsonObject big, Predicate<JsonObject> test) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids(big, "categories")) {
            int count = where(st, b -> str(b, "primaryCategory").equals(id) && test.test(b)).size();
            if (count > 0) list.add(named(id, st.categoryName(id), count));
        }
        return list;
    }

    /** The tags that pass the test, with their book counts. */
    static List<Map<String, Object>> tags(Store st, Predicate<JsonObject> test) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject t : st.tags) if (test.test(t)) {
            Map<String, Object> m = named(str(t, "id"), str(t, "name"), where(st, b -> ids(b, "tags").contains(str(t, "id"))).size());
            m.put("categoryId", str(t, "categoryId"));
            list.add(m);
        }
        return list;
    }

    /** A key narrows to a category or a tag; an empty key takes every book. */
    private static boolean keyed(JsonObject b, String key) {
        return key.isEmpty() || str(b, "primaryCategory").equals(key) || ids(b, "tags").contains(key);
    }

    /** WritingStatus codes: 0 all, 1 serializing, 2 finished. */
    private static boolean writing(JsonObject b, int status) {
        return status == 0 || flag(b, "finished") == (status == 2);
    }

    /** One page of a list as the new API sends it: the items, the total and whether this is the last page. */
    static Map<String, Object> paged(List<?> all, int index, int size) {
        return paged("books", all, index, size);
    }

    static Map<String, Object> paged(String key, List<?> all, int index, int size) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, Store.page(all, index, size));
        m.put("count", all.size());
        m.put("end", Math.max(index, 1) * size >= all.size());
        return m;
    }

    static Map<String, Object> named(String id, String name, int bookCount) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("bookCount", bookCount);
        return m;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (str(o, key).equals(value)) return o;
        return null;
    }

    static List<String> ids(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }
}
