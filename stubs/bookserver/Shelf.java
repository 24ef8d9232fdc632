// Stands in for the maker's server: the user's shelf, cloud reading progress, notes and favourites
// and uploaded photos, kept per user in this class and joined with the store's users and books.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static bookserver.BookServer.*;

class Shelf {

    private final Store st;
    /** Progress records by user, then book id; notes by user, then book id; favourite "type:id" by user. */
    private final Map<String, Map<String, JsonObject>> progress = new HashMap<>();
    private final Map<String, Map<String, JsonArray>> notes = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    private Shelf(Store st) {
        this.st = st;
    }

    static void register(BookServer s) {
        Shelf sh = new Shelf(s.store);
        Store st = s.store;
        s.on("/GetMyBooks", r -> {
            Store.User u = st.user(r.p("BookStore_uID"));
            if (u == null || !u.password.equals(r.p("BookStore_pWD"))) return text("0");
            Set<String> ids = new LinkedHashSet<>();
            if (r.p("UserBookType").equals("3")) {
                for (String f : sh.favs(u.userID)) if (f.startsWith("1:")) ids.add(f.substring(2));
            } else {
                ids.addAll(u.books);
                ids.addAll(st.boughtBy(u.userID));
                ids.addAll(sh.progressOf(u.userID).keySet());
            }
            List<JsonObject> books = new ArrayList<>();
            for (String id : ids) if (st.book(id) != null) books.add(st.book(id));
            return ok(Store.page(books, r.i("pageNumber", 1), Catalogue.PAGE));
        });
        s.on("/w/SyncCloudBooks", r -> {
            if (st.user(r.p("userId")) == null) return refused("用户不存在");
            Map<String, JsonObject> mine = sh.progressOf(r.p("userId"));
            int kept = 0;
            for (JsonElement e : JsonParser.parseString(r.p("BookData")).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject old = mine.get(str(p, "bookId"));
                if (str(p, "bookId").isEmpty() || old != null && str(old, "lastReadDate").compareTo(str(p, "lastReadDate")) > 0) continue;
                mine.put(str(p, "bookId"), p);
                kept++;
            }
            return data(one("count", kept));
        });
        s.on("/u/GetCategory", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String id : sh.progressOf(r.p("userId")).keySet()) counts.merge(sh.category(id), 1, Integer::sum);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Integer> c : counts.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("categoryId", c.getKey());
                m.put("categoryName", st.categoryName(c.getKey()));
                m.put("bookCount", c.getValue());
                list.add(m);
            }
            return data(one("categories", list));
        });
        s.on("/u/GetUploadBook", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : sh.progressOf(r.p("userId")).keySet())
                if (st.book(id) != null && str(st.book(id), "bookTitle").contains(r.p("keyword"))) list.add(st.book(id));
            return data(one("books", Store.page(list, r.i("PageIndex", 1), r.i("PageSize", 50))));
        });
        s.on("/u/GetCollectedBook", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String f : sh.favs(r.p("userId"))) if (f.startsWith("1:") && st.book(f.substring(2)) != null) list.add(st.book(f.substring(2)));
            return data(one("books", Store.page(list, r.i("PageIndex", 1), r.i("PageSize", 50))));
        });
        s.on("/w/AddOrRemoveMyFavourite", r -> {
            if (st.user(r.p("userId")) == null) return refused("用户不存在");
            if (r.p("type").equals("1") && st.book(r.p("id")) == null) return refused("书籍不存在");
            String key = r.p("type") + ":" + r.p("id");
            if (r.p("optType").equals("1")) sh.favs(r.p("userId")).add(key);
            else sh.favs(r.p("userId")).remove(key);
            return data(one("isFavourite", sh.favs(r.p("userId")).contains(key)));
        });
        s.on("/GetProgressBookByUserID", r -> sh.listed(r.p("userid"), "", "", 0));
        s.on("/getProgrossBookByCategoryID", r -> sh.listed(r.p("userid"), r.p("categoryID"), "", r.i("pageNumber", 1)));
        s.on("/GetProgrossBooksByKeyWords", r -> sh.listed(r.p("userID"), "", r.p("keywords"), 0));
        s.on("/DeleteBookProgressByID", r -> sh.progressOf(r.p("userID")).remove(r.p("bookID")) == null
                ? result("0", "没有该书的进度", null) : ok(new String[]{r.p("bookID")}));
        s.on("/GetMD5ByUserID", r -> {
            if (st.user(r.p("userId")) == null) return result("0", "用户不存在", null);
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonObject p : sh.progressOf(r.p("userId")).values()) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("bookId", str(p, "bookId"));
                m.put("md5", md5(str(p, "ebookURL").isEmpty() ? str(p, "bookId") : str(p, "ebookURL")));
                list.add(m);
            }
            return ok(list);
        });
        s.on("/UpdateUserNoteProgress", r -> {
            if (st.user(r.p("userID")) == null) return result("0", "用户不存在", null);
            Map<String, JsonArray> byBook = new LinkedHashMap<>();
            for (JsonElement e : JsonParser.parseString(r.p("jsonData")).getAsJsonArray()) {
                String book = str(e.getAsJsonObject(), "bookID").isEmpty() ? str(e.getAsJsonObject(), "bookId") : str(e.getAsJsonObject(), "bookID");
                if (!book.isEmpty()) byBook.computeIfAbsent(book, k -> new JsonArray()).add(e);
            }
            sh.notes.computeIfAbsent(r.p("userID"), k -> new LinkedHashMap<>()).putAll(byBook);
            return ok(byBook.keySet().toArray(new String[0]));
        });
        s.on("/getUserNoteBookIDForUserID", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : sh.notes.getOrDefault(r.p("userID"), new HashMap<>()).entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("bookID", e.getKey());
                m.put("noteCount", e.getValue().size());
                list.add(m);
            }
            return ok(list);
        });
        s.on("/getUserNoteProgressByBookID", r -> ok(sh.notes.getOrDefault(r.p("userID"), new HashMap<>()).getOrDefault(r.p("bookID"), new JsonArray())));
        s.on("/Api/File/UploadPhoto", r -> {
            if (st.user(r.p("userId")) == null) return result("0", "用户不存在", null);
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) return result("0", "没有文件", null);
            String code = UUID.randomUUID().toString().replace("-", "");
            sh.photos.put(code, file);
            return ok(code);
        });
    }

    private Map<String, JsonObject> progressOf(String userId) {
        return progress.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private Set<String> favs(String userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private String category(String bookId) {
        return st.book(bookId) == null ? "0" : str(st.book(bookId), "primaryCategory");
    }

    /** The user's progress records, of one category and/or matching a keyword when given; page 0 = all. */
    private Reply listed(String userId, String category, String keyword, int page) {
        if (st.user(userId) == null) return result("0", "用户不存在", null);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : progressOf(userId).values())
            if ((category.isEmpty() || category.equals(category(str(p, "bookId"))))
                    && (str(p, "bookTitle").contains(keyword) || str(p, "bookAuthor").contains(keyword))) list.add(p);
        return ok(page == 0 ? list : Store.page(list, page, Catalogue.PAGE));
    }
}
