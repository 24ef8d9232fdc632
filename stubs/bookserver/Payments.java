// Stands in for the maker's server: carrier SMS pay (an order whose code goes to the phone, then the code
// check) and the PayPal order check. No carrier or PayPal stands behind them: every order
// stays unpaid and no gold is given.
package bookserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import static bookserver.BookServer.*;

class Payments {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BookServer s) {
        Store st = s.store;
        // The SMS pay orders by id; the code "sent" to the phone is in the store's SMS codes.
        Map<String, Map<String, String>> orders = new LinkedHashMap<>();
        s.on("/SmsForBaiDu/payRequestByZW.aspx", r -> {
            if (st.user(r.p("userID")) == null || !r.p("mobile").matches("1\\d{10}") || r.i("payMoney", 0) <= 0)
                return result("1", "下单失败", null);
            Map<String, String> order = new LinkedHashMap<>();
            order.put("orderID", "S" + (100001 + orders.size()));
            order.put("userID", r.p("userID"));
            order.put("payMoney", r.p("payMoney"));
            order.put("goldNum", r.p("goldNum"));
            order.put("mobile", r.p("mobile"));
            order.put("status", "unpaid");
            orders.put(order.get("orderID"), order);
            st.smsCodes.put(r.p("mobile"), String.format("%06d", RANDOM.nextInt(1000000)));
            return extended("0", "验证码已发送到 " + r.p("mobile"), null, order);
        });
        s.on("/SmsForBaiDu/ValidateCodeByZW.aspx", r -> {
            Map<String, String> order = orders.get(r.p("orderID"));
            if (order == null) return result("1", "订单不存在", null);
            if (!r.p("code").equals(st.smsCodes.get(order.get("mobile")))) return result("1", "验证码错误", null);
            return result("0", "验证码正确，订单等待运营商扣费", order.get("status"));
        });
        s.on("/PayPal/PaypalHandler.aspx", r -> {
            if (st.user(r.p("userID")) == null || r.p("paymentID").isEmpty()) return result("0", "订单不存在", null);
            st.log("paypal", new LinkedHashMap<>(r.params));
            return extended("1", "success", null, one("orderstatus", "unpaid"));
        });
    }
}
