// Stands in for the maker's server: its data, kept in memory and seeded from seed.json beside this file.
package bookserver;

import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** An account; the field names are the keys the app's User reads (password and the rest stay here). */
    public static class User {
        public String userID, userName, nickName, tel, userIconURL, password = "", idfa, gender = "0", intro = "";
        public String inviteCode, master, beanDay;
        public float androidGoldNum;
        public int coupon, bean, bigTagType;
        public boolean isTemp;
        public long vipEndTime;
        public List<String> categories = new ArrayList<>(), books = new ArrayList<>();
    }

    /** A change of a user's gold ("gold") or coupons ("coupon"). */
    static class Entry {
        String userId, kind, desc, time;
        int amount;
    }

    /** Reading time reported by the app (seconds of one book at a time). */
    static class Read {
        String userId, bookId, time;
        int readTime;
    }

    /** A redeem code: awardType 1 gold, 2 coupons, 3 and 4 a book, 5 VIP days; used once. */
    static class Code {
        String code, bookId, usedBy;
        int awardType, amount;
    }

    /** A chapter of a book: coin is its price (0 = free); its text is in Store.texts under its id. */
    static class Chapter {
        String bookId, id, title, updateTime;
        int order, coin;
    }

    /** The newest app version: its code (compared with the client's), name, notes and type (1 = must update). */
    public static class Version {
        public int code, type;
        public float version;
        public List<String> intro = new ArrayList<>();
    }

    int goldPerVipDay, apprenticeBean, dailyBean;
    /** The app config (GetAppConfigs) and the newest version, seeded; a run or a test may change them. */
    public JsonObject appConfig = new JsonObject();
    public Version latest = new Version();
    /** Seeded lists and settings the screens ask for by key (pop-up activities, messages, welfares, fonts...); "{host}" is the server's address. */
    public JsonObject content = new JsonObject();
    List<User> users = new ArrayList<>();
    List<JsonObject> books = new ArrayList<>(), categories = new ArrayList<>();
    List<Code> codes = new ArrayList<>();
    /** The catalogue (big categories, tags, series, ranks, authors, featured cards) and the book comments and replies. */
    List<JsonObject> bigCategories = new ArrayList<>(), tags = new ArrayList<>(), series = new ArrayList<>(), ranks = new ArrayList<>(),
            authors = new ArrayList<>(), cards = new ArrayList<>(), comments = new ArrayList<>(), replies = new ArrayList<>();
    List<Chapter> chapters = new ArrayList<>();
    Map<String, String> texts = new HashMap<>();
    /** The ids of the books and chapters each user bought. */
    final Map<String, Set<String>> bought = new HashMap<>();
    final List<Entry> ledger = new ArrayList<>();
    final List<Read> reads = new ArrayList<>();
    /** Captcha text by session id, SMS code by phone number (what the "SMS" would carry). */
    public final Map<String, String> captchas = new HashMap<>(), smsCodes = new HashMap<>();
    final Map<String, byte[]> icons = new HashMap<>();
    /** Records of the write-only calls (device tokens, DG messages, sources, VIP logs, stats, ad clicks). */
    public final Map<String, List<Object>> logs = new HashMap<>();

    static Store seeded() {
        return BookServer.GSON.fromJson(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Store.class);
    }

    public User user(String id) {
        for (User u : users) if (u.userID.equals(id)) return u;
        return null;
    }

    /** A user by id, user name or phone number. */
    User find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users)
            if (name.equalsIgnoreCase(u.userID) || name.equals(u.userName) || name.equals(u.tel)) return u;
        return null;
    }

    User newUser() {
        User u = new User();
        int id = 10001;
        while (user(String.valueOf(id)) != null) id++;
        u.userID = String.valueOf(id);
        u.inviteCode = "I" + id;
        users.add(u);
        return u;
    }

    JsonObject view(User u) {
        JsonObject o = BookServer.GSON.toJsonTree(u).getAsJsonObject();
        o.remove("password");
        return o;
    }

    JsonObject book(String id) {
        for (JsonObject b : books) if (b.get("bookID").getAsString().equals(id)) return b;
        return null;
    }

    List<Chapter> chaptersOf(String bookId) {
        List<Chapter> list = new ArrayList<>();
        for (Chapter c : chapters) if (c.bookId.equals(bookId)) list.add(c);
        list.sort((a, b) -> a.order - b.order);
        return list;
    }

    Chapter chapter(String id) {
        for (Chapter c : chapters) if (c.id.equals(id)) return c;
        return null;
    }

    Set<String> boughtBy(String userId) {
        return bought.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    String categoryName(String id) {
        for (JsonObject c : categories) if (c.get("id").getAsString().equals(id)) return c.get("name").getAsString();
        return "";
    }

    void log(String kind, Object record) {
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }

    void change(User u, String kind, int amount, String desc) {
        if (kind.equals("gold")) u.androidGoldNum += amount;
        else u.coupon += amount;
        Entry e = new Entry();
        e.userId = u.userID;
        e.kind = kind;
        e.amount = amount;
        e.desc = desc;
        e.time = BookServer.now();
        ledger.add(0, e);
    }

    List<Entry> entries(String userId, String kind) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : ledger) if (e.userId.equals(userId) && e.kind.equals(kind)) list.add(e);
        return list;
    }

    List<Read> readsOf(String userId) {
        List<Read> list = new ArrayList<>();
        for (Read r : reads) if (r.userId.equals(userId)) list.add(0, r);
        return list;
    }

    /** The books a user has read (latest first) or owns. */
    List<JsonObject> booksOf(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        for (Read r : readsOf(userId)) ids.add(r.bookId);
        User u = user(userId);
        if (u != null) ids.addAll(u.books);
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) if (book(id) != null) list.add(book(id));
        return list;
    }

    /** Redeems a code for the user: null when done, else why not. */
    String redeem(User u, Code c) {
        if (c == null) return "兑换码无效";
        if (c.usedBy != null) return "兑换码已被使用";
        c.usedBy = u.userID;
        if (c.awardType == 1) change(u, "gold", c.amount, "兑换码" + c.code);
        else if (c.awardType == 2) change(u, "coupon", c.amount, "兑换码" + c.code);
        else if (c.awardType == 5) u.vipEndTime = Math.max(u.vipEndTime, System.currentTimeMillis()) + c.amount * BookServer.DAY;
        else if (!u.books.contains(c.bookId)) u.books.add(c.bookId);
        return null;
    }

    Code code(String text) {
        for (Code c : codes) if (c.code.equalsIgnoreCase(text)) return c;
        return null;
    }

    static <T> List<T> page(List<T> list, int index, int size) {
        int from = Math.max(0, (Math.max(index, 1) - 1) * size);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }
}
