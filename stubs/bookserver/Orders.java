// Stands in for the maker's server: recharge offers, discounts and orders, and the app config,
// version (kept in the store) and ad switch. Orders are made and left unpaid: no payment service
// stands behind them.
package bookserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bookserver.BookServer.*;

class Orders {

    /** An offer: a recharge of gold, or a VIP meal of days (the app's VipRechargeItem fields); money in fen. */
    static class Offer {
        String levelId;
        int dayNum, money, gold;
        float newPrice, oldPrice;

        Offer(String levelId, int dayNum, int money, int gold, float oldPrice) {
            this.levelId = levelId;
            this.dayNum = dayNum;
            this.money = money;
            this.gold = gold;
            this.newPrice = money / 100f;
            this.oldPrice = oldPrice;
        }
    }

    private static final List<Offer> RECHARGES = Arrays.asList(new Offer("r6", 0, 600, 600, 6),
            new Offer("r30", 0, 3000, 3300, 30), new Offer("r98", 0, 9800, 11000, 98));
    private static final List<Offer> VIP = Arrays.asList(new Offer("vip30", 30, 1500, 0, 50),
            new Offer("vip90", 90, 3800, 0, 150), new Offer("vip180", 180, 6800, 0, 300), new Offer("vip360", 360, 9800, 0, 600));

    private final Store st;
    /** Each user's recharge discount (percent and end, epoch ms) once taken, and every order made. */
    private final Map<String, Map<String, Object>> discounts = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();

    private Orders(Store st) {
        this.st = st;
    }

    static void register(BookServer s) {
        Orders o = new Orders(s.store);
        Store st = s.store;
        s.on("/c/GetRechargeConfig", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("items", RECHARGES);
            data.put("discount", o.discount(r.p("userID")));
            return data(data);
        });
        s.on("/c/GetRechargeBanner", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", o.discount(r.p("userID")) != null ? "充值享" + o.discount(r.p("userID")).get("discount") + "折扣" : "领取充值折扣");
            data.put("url", r.host + "/recharge?userId=" + r.p("userID"));
            return data(data);
        });
        s.on("/c2/api/Recharge/GetActivityConfig", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("show", !o.discounts.containsKey(r.p("userId")));
            data.put("url", r.host + "/recharge");
            return data(data);
        });
        s.on("/w1/api/Order/TakeRechargeDiscount", r -> {
            if (st.user(r.p("userId")) == null) return refused("用户不存在");
            if (o.discounts.containsKey(r.p("userId"))) return refused("已经领取过了");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("discount", 90);
            d.put("expireTime", System.currentTimeMillis() + 3 * DAY);
            o.discounts.put(r.p("userId"), d);
            return data(d);
        });
        for (String pay : new String[]{"Alipay", "Wechat", "TenPay", "UnionPay"})
            s.on("/WebApi/Order/Create" + pay + "Order", r -> {
                Map<String, String> order = o.order(r, pay);
                return order == null ? result("0", "订单创建失败", null) : ok(order);
            });
        s.on("/Api/Order/CreateWechatPayVipOrder", r -> {
            Map<String, String> order = r.p("LevelId").isEmpty() ? null : o.order(r, "Wechat");
            return order == null ? result("0", "订单创建失败", null) : ok(order);
        });
        s.on("/webapi/order/OtherPayByWechat", r -> {
            Map<String, String> order = o.order(r, "WechatWeb");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", order == null ? 0 : 1);
            reply.put("data", order == null ? "" : order.get("payUrl"));
            return json(reply);
        });
        s.on("/api/Order/CreateAppWapOrder", r -> {
            Map<String, String> order = o.order(r, "Wap");
            return order == null ? refused("订单创建失败") : data(order);
        });

        s.on("/c/GetAppConfigs", r -> {
            Map<String, String> config = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : AppInfo.hosted(st.appConfig, r).getAsJsonObject().entrySet())
                config.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            config.put("vipItems", GSON.toJson(VIP));
            return data(one("configDetail", config));
        });
        s.on("/c/GetAppUpdateRemind", r -> {
            Store.Version latest = st.latest;
            boolean newer = r.i("version", 0) < latest.code;
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("version", latest.version);
            version.put("versionDesc", String.valueOf(latest.version));
            version.put("intro", latest.intro);
            version.put("url", r.host + "/android/app-" + latest.code + ".apk");
            version.put("type", latest.type);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("exist", newer);
            data.put("versionInfo", newer ? version : null);
            return data(data);
        });
        s.onJwt("/c3/api/User/IsShowAd", r -> data(one("result", st.user(r.jwtUid).vipEndTime <= System.currentTimeMillis())));
    }

    /** The user's discount while it is valid, else null. */
    private Map<String, Object> discount(String userId) {
        Map<String, Object> d = discounts.get(userId);
        return d == null || (Long) d.get("expireTime") <= System.currentTimeMillis() ? null : d;
    }

    /** Makes an unpaid order of a VIP meal (LevelId) or a recharge (RechargeConfigId), priced here; null if invalid. */
    private Map<String, String> order(Req r, String pay) {
        String userId = r.p("UserId").isEmpty() ? r.p("userId") : r.p("UserId");
        String id = r.p("LevelId").isEmpty() ? r.p("RechargeConfigId") : r.p("LevelId");
        Offer offer = null;
        for (Offer f : r.p("LevelId").isEmpty() ? RECHARGES : VIP) if (f.levelId.equals(id)) offer = f;
        if (st.user(userId) == null || offer == null) return null;
        int money = offer.money;
        if (offer.dayNum == 0 && r.p("IsDiscount").equals("true") && discount(userId) != null)
            money = money * (Integer) discount(userId).get("discount") / 100;
        Map<String, String> order = new LinkedHashMap<>();
        order.put("orderId", "O" + (100001 + orders.size()));
        order.put("userId", userId);
        order.put("pay", pay);
        order.put("offer", offer.levelId);
        order.put("money", String.format("%.2f", money / 100f));
        order.put("status", "unpaid");
        order.put("time", now());
        order.put("payUrl", pay.equals("Alipay") ? "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + order.get("orderId")
                + "&total_fee=" + order.get("money") : r.host + "/pay/" + pay + "?orderId=" + order.get("orderId"));
        orders.add(order);
        return order;
    }
}
