// Stands in for the maker's server: welfare, sign-in and tasks: new-user, first-recharge, reading
// and free-reading gifts, bean welfares and task rewards, reading time for coupons, the pick-gold setting,
// the week's sign-in with repair (VIPs) and lucky prizes, the first-recharge state and the WeChat
// public-account gift (taken through WeChat, so not here). Rewards are the store's seeded content; what
// each user took and the days signed are kept here.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bookserver.BookServer.*;

class Welfare {

    private static final String NO_USER = "用户不存在";

    private final Store st;
    /** What each user took, as "userId/what": w1 welfare 1, b2:day the beans of task 2 that day, t2:day its coupons. */
    private final Set<String> taken = new HashSet<>();
    /** The days each user signed in (yyyy-MM-dd), and the minutes of reading already exchanged for coupons. */
    private final Map<String, Set<String>> signs = new HashMap<>();
    private final Map<String, Integer> exchanged = new HashMap<>();

    private Welfare(Store st) {
        this.st = st;
    }

    static void register(BookServer s) {
        Welfare w = new Welfare(s.store);
        Store st = s.store;
        s.on("/c2/api/Welfare/GetWelfareConfigs", r -> data(one("welfares", w.welfares(r.p("userId"), false))));
        s.on("/c2/api/Welfare/GetWelfareCards", r -> {
            Map<String, Object> data = one("tagType", r.i("tagType", 0));
            data.put("cards", w.welfares(r.p("userId"), true));
            return data(data);
        });
        String[] takes = {"TakeFirstGift", "TakeFirstRecharge", "TakeReadTimes", "TakeNewUserFree"};
        int[] types = {1, 4, 5, 6};
        for (int i = 0; i < takes.length; i++) {
            int type = types[i];
            s.on("/w2/api/User/" + takes[i], r -> w.take(st.user(r.p("userId")), type));
        }
        s.onJwt("/c3/api/Bean/GetBeanWelfares", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.content.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                String source = t.get("source").getAsString();
                if (!r.p("welfares").isEmpty() && !("," + r.p("welfares") + ",").contains("," + source + ",")) continue;
                t.addProperty("done", w.taken.contains(r.jwtUid + "/b" + source + ":" + today()));
                list.add(t);
            }
            return data(one("welfares", list));
        });
        s.onJwt("/c3/api/Bean/WelfareReward", r -> {
            Store.User u = st.user(r.jwtUid);
            JsonObject task = w.task(r.p("source"));
            if (u.isTemp) return model(3001, "请先登录", null);
            if (task == null) return model(404, "任务不存在", null);
            if (!w.taken.add(u.userID + "/b" + r.p("source") + ":" + today())) return refused("今天已经领取过了");
            u.bean += task.get("bean").getAsInt();
            Map<String, Object> data = one("bean", task.get("bean").getAsInt());
            data.put("total", u.bean);
            return data(data);
        });
        s.on("/w/TimeExchangeCoupon", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return refused(NO_USER);
            JsonObject rate = st.content.getAsJsonObject("timeExchange");
            int seconds = 0;
            for (Store.Read read : st.readsOf(u.userID)) seconds += read.readTime;
            int units = (seconds / 60 - w.exchanged.getOrDefault(u.userID, 0)) / rate.get("minutes").getAsInt();
            if (units <= 0) return refused("阅读时长不足");
            w.exchanged.merge(u.userID, units * rate.get("minutes").getAsInt(), Integer::sum);
            st.change(u, "coupon", units * rate.get("coupon").getAsInt(), "阅读时长兑换");
            return data(one("coupon", units * rate.get("coupon").getAsInt()));
        });
        s.on("/WebApi/User/TaskSuccess", r -> {
            Store.User u = st.user(r.p("userID"));
            JsonObject task = w.task(r.p("Source"));
            if (u == null || task == null) return result("0", u == null ? NO_USER : "任务不存在", null);
            if (!w.taken.add(u.userID + "/t" + r.p("Source") + ":" + today())) return result("0", "今天已经完成过了", null);
            st.change(u, "coupon", task.get("coupon").getAsInt(), task.get("title").getAsString());
            Map<String, Integer> back = one("coupon", task.get("coupon").getAsInt());
            back.put("total", u.coupon);
            return ok(back);
        });
        s.on("/GetPickGoldNumConfig", r -> ok(st.content.get("pickGold")));

        s.on("/WebApi/User/FindSignDetails", r -> {
            Store.User u = st.user(r.p("userID"));
            if (u == null) return result("0", NO_USER, null);
            List<Map<String, Object>> days = new ArrayList<>();
            for (String day : week()) {
                Map<String, Object> d = one("date", day);
                d.put("signed", w.signed(u).contains(day));
                days.add(d);
            }
            Map<String, Object> punch = one("days", days);
            punch.put("signedToday", w.signed(u).contains(today()));
            punch.put("signDays", w.signDays(u));
            return ok(punch);
        });
        s.on("/WebApi/User/Sign", r -> {
            Store.User u = st.user(r.p("userID"));
            if (u == null) return result("0", NO_USER, null);
            if (!w.signed(u).add(today())) return result("0", "今天已经签到过了", null);
            return ok(w.signReward(u, "签到"));
        });
        s.on("/WebApi/User/RepairSign", r -> {
            Store.User u = st.user(r.p("userID"));
            String day = r.p("RepairDate");
            if (u == null) return result("0", NO_USER, null);
            if (!week().contains(day) || day.compareTo(today()) >= 0 || w.signed(u).contains(day)) return result("0", "这一天不能补签", null);
            if (u.vipEndTime <= System.currentTimeMillis()) return result("0", "补签仅限VIP", null);
            w.signed(u).add(day);
            return ok(w.signReward(u, "补签"));
        });
        s.on("/WebApi/User/FindSignLuckyDetail", r -> {
            Store.User u = st.user(r.p("userID"));
            if (u == null) return result("0", NO_USER, null);
            JsonArray prizes = st.content.getAsJsonArray("signPrizes").deepCopy();
            for (JsonElement e : prizes) e.getAsJsonObject().addProperty("reached", w.signDays(u) >= e.getAsJsonObject().get("signDays").getAsInt());
            Map<String, Object> detail = one("signDays", w.signDays(u));
            detail.put("prizes", prizes);
            return ok(detail);
        });
        s.on("/getSignLuckyDetails", r -> ok(st.content.get("signPrizes")));
        s.on("/CheckUserFirstRecharge", r -> {
            Store.User u = st.user(r.p("userID"));
            return u == null ? result("0", NO_USER, null) : extended("1", "success", null, one("rechargestatus", String.valueOf(w.firstRecharge(u))));
        });
        s.on("/u/GetWechatPublic", r -> st.user(r.p("userId")) == null ? refused(NO_USER)
                : data(one("hasTaked", w.taken.contains(r.p("userId") + "/wechat"))));
    }

    /** The seeded welfares with whether the user took each; or only those still to take. */
    private JsonArray welfares(String userId, boolean open) {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.content.getAsJsonArray("welfares")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("taken", taken.contains(userId + "/w" + item.get("type").getAsInt()));
            if (!open || !item.get("taken").getAsBoolean()) list.add(item);
        }
        return list;
    }

    /** Takes a welfare once: the first recharge needs a recharge, the reading gift its minutes read. */
    private Reply take(Store.User u, int type) {
        JsonObject welfare = null;
        for (JsonElement e : st.content.getAsJsonArray("welfares")) if (e.getAsJsonObject().get("type").getAsInt() == type) welfare = e.getAsJsonObject();
        if (u == null || welfare == null) return refused(u == null ? NO_USER : "没有这项福利");
        int seconds = 0;
        for (Store.Read read : st.readsOf(u.userID)) seconds += read.readTime;
        if (taken.contains(u.userID + "/w" + type)) return refused("已经领取过了");
        if (type == 4 && firstRecharge(u) != 1) return refused("尚未完成首充");
        if (welfare.has("minutes") && seconds / 60 < welfare.get("minutes").getAsInt()) return refused("阅读时长不足");
        taken.add(u.userID + "/w" + type);
        if (welfare.has("coupon")) st.change(u, "coupon", welfare.get("coupon").getAsInt(), welfare.get("title").getAsString());
        if (welfare.has("vipDays")) u.vipEndTime = Math.max(u.vipEndTime, System.currentTimeMillis()) + welfare.get("vipDays").getAsInt() * DAY;
        return data(welfare);
    }

    /** 0 no recharge yet, 1 recharged and the first-recharge gift not taken, 2 taken. */
    private int firstRecharge(Store.User u) {
        if (taken.contains(u.userID + "/w4")) return 2;
        for (Store.Entry e : st.entries(u.userID, "gold")) if (e.amount > 0 && e.desc.startsWith("充值")) return 1;
        return 0;
    }

    private JsonObject task(String source) {
        for (JsonElement e : st.content.getAsJsonArray("tasks")) if (e.getAsJsonObject().get("source").getAsString().equals(source)) return e.getAsJsonObject();
        return null;
    }

    private Set<String> signed(Store.User u) {
        return signs.computeIfAbsent(u.userID, k -> new HashSet<>());
    }

    private int signDays(Store.User u) {
        int n = 0;
        for (String day : week()) if (signed(u).contains(day)) n++;
        return n;
    }

    private Map<String, Object> signReward(Store.User u, String desc) {
        int coupon = st.content.get("signCoupon").getAsInt();
        st.change(u, "coupon", coupon, desc);
        Map<String, Object> back = new LinkedHashMap<>();
        back.put("coupon", coupon);
        back.put("signDays", signDays(u));
        return back;
    }

    /** This week's days, Monday first. */
    private static List<String> week() {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) days.add(LocalDate.now().with(DayOfWeek.MONDAY).plusDays(i).toString());
        return days;
    }
}
