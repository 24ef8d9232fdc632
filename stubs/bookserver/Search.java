// Stands in for the maker's server: search: books by keywords (both forms) matching titles and authors,
// hot keys (the keywords searched most that found books, then the most read titles), suggestions, default and
// hot words and the found page's config, worked out from the store's books and the searches made.
package bookserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bookserver.BookServer.*;
import static bookserver.Catalogue.*;

class Search {

    private final Store st;
    /** How often each keyword that found books was searched. */
    private final Map<String, Integer> searched = new HashMap<>();

    private Search(Store st) {
        this.st = st;
    }

    static void register(BookServer s) {
        Search se = new Search(s.store);
        Store st = s.store;
        s.on("/GetBooksByKeyWords", r -> {
            String type = r.p("type");
            return ok(Store.page(se.find(type.startsWith("K") ? type.substring(1) : ""), r.i("pageNumber", 1), PAGE));
        });
        s.on("/c/GetBooksByKeyWords", r -> {
            Map<String, Object> data = paged(se.find(r.p("Key")), r.i("PageIndex", 1), r.i("PageSize", 20));
            data.put("key", r.p("Key"));
            return data(data);
        });
        s.on("/hotkeys", r -> text(String.join(":::", se.hot())));
        s.on("/c2/api/SearchLenovo/GetSearchLenovo", r -> {
            Set<String> words = new LinkedHashSet<>();
            for (JsonObject b : se.matching(r.p("keyword")))
                for (String w : new String[]{str(b, "bookTitle"), str(b, "bookAuthor")}) if (w.contains(r.p("keyword"))) words.add(w);
            Map<String, Object> data = one("keyword", r.p("keyword"));
            data.put("words", words);
            return data(data);
        });
        s.on("/c2/api/SearchDefaultWords/GetSearchDefaultWords", r -> {
            List<String> words = new ArrayList<>();
            for (JsonObject b : Store.page(se.ofType(r.i("bigTagType", 0)), 1, 3)) words.add(str(b, "bookTitle"));
            return data(one("words", words));
        });
        s.on("/c2/api/SearchHotWords/GetSearchHotWords", r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String w : se.hot()) {
                Map<String, Object> m = one("word", w);
                m.put("count", se.searched.getOrDefault(w, 0));
                items.add(m);
            }
            return data(one("searchHotWords", items));
        });
        s.on("/c2/api/SearchHotWords/GetRecommendHotWords", r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonObject b : se.ofType(r.i("tagType", 0))) {
                Map<String, Object> m = one("word", str(b, "bookTitle"));
                m.put("bookId", str(b, "bookID"));
                items.add(m);
            }
            return data(one("searchHotWords", items));
        });
        s.on("/c1/api/Found/GetRichConfigInfo", r -> {
            Map<String, Object> data = one("hotWords", se.hot());
            data.put("hotTags", tags(st, t -> flag(t, "hot")));
            List<Map<String, Object>> ranks = new ArrayList<>();
            for (JsonObject rank : st.ranks) ranks.add(named(str(rank, "id"), str(rank, "name"), rank(st, rank, 0, false).size()));
            data.put("ranks", ranks);
            return data(data);
        });
    }

    /** A search: the matching books; one that finds books is counted. */
    private List<JsonObject> find(String keyword) {
        List<JsonObject> list = matching(keyword);
        if (!list.isEmpty()) searched.merge(keyword.trim(), 1, Integer::sum);
        return list;
    }

    /** Books whose title or author holds the keyword (none for an empty one). */
    private List<JsonObject> matching(String keyword) {
        String key = keyword.trim();
        return where(st, b -> !key.isEmpty() && (str(b, "bookTitle").contains(key) || str(b, "bookAuthor").contains(key)));
    }

    /** Up to eight hot keys: the keywords searched most, then the titles of the most read books. */
    private List<String> hot() {
        List<String> keys = new ArrayList<>(searched.keySet());
        keys.sort((a, b) -> searched.get(b) - searched.get(a));
        Set<String> words = new LinkedHashSet<>(keys);
        for (JsonObject b : sorted(st.books, 1)) words.add(str(b, "bookTitle"));
        return new ArrayList<>(words).subList(0, Math.min(8, words.size()));
    }

    /** The most read books of a big tag type (0 = all). */
    private List<JsonObject> ofType(int bigTagType) {
        return sorted(where(st, b -> bigTagType == 0 || String.valueOf(bigTagType).equals(bigTagType(st, str(b, "primaryCategory")))), 1);
    }
}
