// Stands in for the maker's server: profile, preferences and home page; VIP, experience and
// reading time, all worked out from the store.
package bookserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bookserver.BookServer.*;

class Profile {

    private static final String NO_USER = "用户不存在";

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/ModifyUser", r -> {
            Store.User u = st.user(r.p("userID"));
            if (u == null || r.p("nickName").isEmpty()) return text("0");
            u.nickName = r.p("nickName");
            return text("1");
        });
        s.on("/Api/User/UpdateUserDetail", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return result("0", NO_USER, null);
            u.nickName = r.p("NickName");
            u.gender = r.p("Gender");
            u.intro = r.p("Intro");
            if (r.files.containsKey("userIconFile")) {
                st.icons.put(u.userID, r.files.get("userIconFile"));
                u.userIconURL = "/Api/User/Icon?userId=" + u.userID;
            }
            return ok(u.userID);
        });
        s.on("/Api/User/Icon", r -> st.icons.containsKey(r.p("userId")) ? new Reply(st.icons.get(r.p("userId")), "image/png") : text(""));
        s.on("/Api/User/UserDetail", r -> st.user(r.p("userId")) == null ? result("0", NO_USER, null) : ok(detail(st.user(r.p("userId")))));
        s.on("/WebApi/User/FindUserCategories", r -> st.user(r.p("userId")) == null ? result("0", NO_USER, null) : ok(st.user(r.p("userId")).categories));
        s.on("/WebApi/User/SaveUserCategory", r -> {
            Store.User u = st.user(r.p("userId"));
            Map<String, Boolean> back = new HashMap<>();
            back.put("isSuccess", u != null);
            if (u != null) u.categories = new ArrayList<>(Arrays.asList(r.p("CategoryIds").isEmpty() ? new String[0] : r.p("CategoryIds").split(",")));
            return json(back);
        });
        s.on("/WebApi/User/FindUserCategoryBooks", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return result("0", NO_USER, null);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : st.books) if (u.categories.contains(b.get("primaryCategory").getAsString())) list.add(b);
            return ok(list);
        });
        s.on("/WebApi/User/FindBookProgressList", r -> st.user(r.p("userId")) == null ? result("0", NO_USER, null)
                : ok(Store.page(st.booksOf(r.p("userId")), r.i("page", 1), Catalogue.PAGE)));
        s.on("/u/GetMonthPerfer", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return refused(NO_USER);
            Map<String, Integer> data = new HashMap<>();
            data.put("bigTagType", u.bigTagType);
            return data(data);
        });
        s.on("/w/UpdatePerfID", r -> {
            Store.User u = st.user(r.p("UserId"));
            if (u == null) return refused(NO_USER);
            u.bigTagType = r.i("PerfId", u.bigTagType);
            return data(null);
        });
        s.on("/u/GetUserHomePage", r -> {
            Store.User u = st.user(r.p("Id"));
            if (u == null) return refused(NO_USER);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userInfo", detail(u));
            data.put("bookCount", st.booksOf(u.userID).size());
            data.put("readTime", minutes(st.readsOf(u.userID)));
            return data(data);
        });
        s.on("/u/GetUserDynamics", r -> {
            if (st.user(r.p("Id")) == null) return refused(NO_USER);
            List<Map<String, Object>> all = new ArrayList<>();
            for (Store.Read read : st.readsOf(r.p("Id"))) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("bookId", read.bookId);
                d.put("bookTitle", st.book(read.bookId) == null ? "" : st.book(read.bookId).get("bookTitle").getAsString());
                d.put("readTime", read.readTime);
                d.put("time", read.time);
                all.add(d);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", all.size());
            data.put("dynamics", Store.page(all, r.i("PageIndex", 1), r.i("PageSize", 50)));
            return data(data);
        });
        s.on("/c/GetBookProgressList", r -> {
            if (st.user(r.p("OtherUserId")) == null) return refused(NO_USER);
            Map<String, Object> data = new HashMap<>();
            data.put("books", Store.page(st.booksOf(r.p("OtherUserId")), r.i("PageIndex", 1), r.i("PageSize", 15)));
            return data(data);
        });

        s.on("/Api/User/PayVip", r -> {
            Store.User u = st.user(r.p("userId"));
            int gold = r.i("gold", 0), days = gold / st.goldPerVipDay;
            if (u == null) return result("0", NO_USER, null);
            if (days < 1) return result("0", "开通VIP至少需要" + st.goldPerVipDay + "金币", null);
            if (u.androidGoldNum < gold) return result("1003", "余额不足", null);
            st.change(u, "gold", -gold, "开通VIP" + days + "天");
            u.vipEndTime = Math.max(u.vipEndTime, System.currentTimeMillis()) + days * DAY;
            return ok(vip(u));
        });
        s.on("/Api/User/GetUserVip", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return result("0", NO_USER, null);
            Map<String, Object> extra = new HashMap<>();
            extra.put("vipInfo", vip(u));
            return ok(extra);
        });
        s.on("/WebApi/User/FindUserExperience", r -> {
            Store.User u = st.user(r.p("UserId"));
            if (u == null) return result("0", NO_USER, null);
            int minutes = minutes(st.readsOf(u.userID));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("experience", minutes);
            info.put("level", 1 + minutes / 600);
            info.put("readTime", minutes);
            info.put("bookCount", st.booksOf(u.userID).size());
            return ok(info);
        });
        s.on("/WebApi/User/FindUserFavoriteCategories", r -> {
            if (st.user(r.p("UserId")) == null) return result("0", NO_USER, null);
            Map<String, Integer> seconds = new LinkedHashMap<>();
            for (Store.Read read : st.readsOf(r.p("UserId")))
                if (st.book(read.bookId) != null) seconds.merge(st.book(read.bookId).get("primaryCategory").getAsString(), read.readTime, Integer::sum);
            List<Map<String, Object>> list = new ArrayList<>();
            seconds.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("categoryId", e.getKey());
                c.put("categoryName", st.categoryName(e.getKey()));
                c.put("readTime", e.getValue() / 60);
                list.add(c);
            });
            return ok(list);
        });
        s.on("/WebApi/User/FindUserReadTimes", r -> st.user(r.p("UserId")) == null ? result("0", NO_USER, null)
                : ok(days(st.readsOf(r.p("UserId")), 0)));
        s.on("/u/GetWeekReadTimes", r -> {
            if (st.user(r.p("userId")) == null) return refused(NO_USER);
            List<Map<String, Object>> week = days(st.readsOf(r.p("userId")), 7);
            int total = 0;
            for (Map<String, Object> d : week) total += (Integer) d.get("readTime");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalReadTime", total);
            data.put("days", week);
            return data(data);
        });
    }

    private static Map<String, Object> detail(Store.User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userID", u.userID);
        d.put("nickName", u.nickName);
        d.put("gender", u.gender);
        d.put("intro", u.intro);
        d.put("userIconURL", u.userIconURL);
        d.put("bigTagType", u.bigTagType);
        return d;
    }

    private static Map<String, Object> vip(Store.User u) {
        Map<String, Object> v = new HashMap<>();
        v.put("userID", u.userID);
        v.put("vipEndTime", u.vipEndTime);
        return v;
    }

    private static int minutes(List<Store.Read> reads) {
        int seconds = 0;
        for (Store.Read r : reads) seconds += r.readTime;
        return seconds / 60;
    }

    /** Minutes read per day (yyyy-MM-dd), newest first: every day read, or the last n days. */
    private static List<Map<String, Object>> days(List<Store.Read> reads, int n) {
        Map<String, Integer> byDay = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) byDay.put(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(now - i * DAY)), 0);
        for (Store.Read r : reads) {
            String day = r.time.length() >= 10 ? r.time.substring(0, 10) : r.time;
            if (n == 0 || byDay.containsKey(day)) byDay.merge(day, r.readTime, Integer::sum);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        byDay.entrySet().stream().sorted((a, b) -> b.getKey().compareTo(a.getKey())).forEach(e -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("date", e.getKey());
            d.put("readTime", e.getValue() / 60);
            list.add(d);
        });
        return list;
    }
}
