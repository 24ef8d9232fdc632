// Stands in for the maker's server: balance and its history, coupons, redeem codes, gold beans and
// invites, worked out from the store.
package bookserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bookserver.BookServer.*;

class Wallet {

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/u/GetBalance", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return refused("用户不存在");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("androidGoldNum", u.androidGoldNum);
            data.put("coupon", u.coupon);
            data.put("bean", u.bean);
            return data(data);
        });
        s.onJwt("/c3/api/User/GetBalance", r -> {
            Map<String, Object> data = new HashMap<>();
            data.put("infos", Store.page(st.entries(r.jwtUid, "gold"), r.i("PageIndex", 1), r.i("PageSize", 20)));
            return data(data);
        });
        s.on("/WebApi/User/FindCouponList", r -> {
            if (st.user(r.p("UserId")) == null) return result("0", "用户不存在", null);
            Map<String, Integer> byDay = new LinkedHashMap<>();
            for (Store.Entry e : st.entries(r.p("UserId"), "coupon")) byDay.merge(e.time.substring(0, 10), e.amount, Integer::sum);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Integer> d : byDay.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("date", d.getKey());
                item.put("amount", d.getValue());
                list.add(item);
            }
            return ok(list);
        });
        s.on("/WebApi/User/FindCouponItemList", r -> {
            if (st.user(r.p("UserId")) == null) return result("0", "用户不存在", null);
            List<Store.Entry> list = new ArrayList<>();
            for (Store.Entry e : st.entries(r.p("UserId"), "coupon")) if (e.time.startsWith(r.p("Date"))) list.add(e);
            return ok(list);
        });
        s.on("/w/Exchange", r -> {
            Store.User u = st.user(r.p("userId"));
            if (u == null) return refused("用户不存在");
            Store.Code c = st.code(r.p("Code"));
            String refusal = st.redeem(u, c);
            if (refusal != null) return refused(refusal);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("awardType", c.awardType);
            data.put("amount", c.amount);
            data.put("bookId", c.bookId);
            return data(data);
        });
        s.on("/w1/api/Invitation/Registered", r -> {
            Store.User u = st.user(r.p("userId"));
            Store.Code c = st.code(r.p("Code"));
            if (u == null) return refused("用户不存在");
            String refusal = c != null && c.bookId == null ? "兑换码无效" : st.redeem(u, c);
            if (refusal != null) return refused(refusal);
            return data(one("bookId", c.bookId));
        });
        s.onJwt("/c3/api/bean/Apprentice", r -> {
            Store.User u = st.user(r.jwtUid), master = null;
            for (Store.User m : st.users) if (r.p("code").equalsIgnoreCase(m.inviteCode)) master = m;
            if (master == null || master == u) return refused("邀请码无效");
            if (u.master != null) return refused("已经填写过邀请码");
            u.master = master.userID;
            u.bean += st.apprenticeBean;
            master.bean += st.apprenticeBean;
            return data(one("bean", st.apprenticeBean));
        });
        s.onJwt("/c3/api/Bean/Apprentice", r -> {
            Store.User u = st.user(r.jwtUid), master = st.user(String.valueOf(u.master));
            return data(one("bean", master != null && r.p("code").equalsIgnoreCase(master.inviteCode) ? st.apprenticeBean : 0));
        });
        s.onJwt("/c3/api/User/GetInviteInfo", r -> {
            Store.User u = st.user(r.jwtUid);
            int count = 0;
            for (Store.User a : st.users) if (u.userID.equals(a.master)) count++;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("inviteCode", u.inviteCode);
            data.put("inviteCount", count);
            data.put("bean", count * st.apprenticeBean);
            return data(data);
        });
        s.onJwt("/c3/api/User/GetShareUrl", r -> data(one("url", r.host + "/invite?code=" + st.user(r.jwtUid).inviteCode)));
        s.onJwt("/c3/api/Bean/GetBean", r -> {
            Store.User u = st.user(r.jwtUid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bean", u.bean);
            data.put("dailyBean", st.dailyBean);
            data.put("received", today().equals(u.beanDay));
            return data(data);
        });
        s.onJwt("/c3/api/User/IsReceive", r -> data(one("result", today().equals(st.user(r.jwtUid).beanDay))));
        s.onJwt("/c3/api/User/ReceiveBean", r -> {
            Store.User u = st.user(r.jwtUid);
            if (today().equals(u.beanDay)) return data(one("result", false));
            u.beanDay = today();
            u.bean += st.dailyBean;
            return data(one("result", true));
        });
    }
}
