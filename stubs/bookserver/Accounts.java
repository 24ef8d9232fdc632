// Stands in for the maker's server: accounts (captcha, registration, login and temporary users,
// SMS and verify codes, password, phone, device accounts, tokens).
package bookserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static bookserver.BookServer.*;

class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Seven-segment masks of the digits 0-9 (bits a..g). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/JpegImage.aspx", r -> {
            String session = UUID.randomUUID().toString().replace("-", "");
            String code = digits(4);
            st.captchas.put(session, code);
            Reply reply = new Reply(captcha(code), "image/png");
            reply.headers.put("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/");
            return reply;
        });
        s.on("/CN/RegisterForAjax.aspx", r -> {
            String expected = st.captchas.remove(String.valueOf(r.cookies.get("ASP.NET_SessionId")));
            if (expected == null || !expected.equalsIgnoreCase(r.p("yzm"))) return text("yzm error");
            if (r.p("username").isEmpty() || r.p("password").isEmpty()) return text("error:用户名和密码不能为空");
            if (st.find(r.p("username")) != null) return text("error:用户名已存在");
            Store.User u = st.newUser();
            u.userName = r.p("username");
            u.password = r.p("password");
            u.nickName = r.p("nickname");
            u.tel = r.p("email").isEmpty() ? null : r.p("email");
            return text("success");
        });
        s.on("/w/UserLogin", r -> {
            Map<String, Object> data = new HashMap<>();
            Store.User u;
            boolean created = false;
            if (r.p("___uid__").isEmpty()) {
                u = null;
                for (Store.User d : st.users) if (d.isTemp && r.p("idfa").equals(d.idfa)) u = d;
                if (u == null) {
                    u = st.newUser();
                    u.isTemp = created = true;
                }
            } else {
                u = st.find(r.p("___uid__"));
                int type = u == null ? 3 : u.password.equals(r.p("PassWord")) ? 1 : 4;
                if (type != 1) {
                    data.put("resultType", type);
                    return data(data);
                }
            }
            u.idfa = r.p("idfa");
            JsonObject user = st.view(u);
            user.addProperty("isNew", created);
            user.addProperty("isSuccess", "true");
            data.put("resultType", 1);
            data.put("user", user);
            return data(data);
        });
        s.on("/RegisterForOpenID", r -> {
            Store.User u = st.find("wx_" + r.p("username"));
            if (u == null) {
                u = st.newUser();
                u.userName = "wx_" + r.p("username");
                u.nickName = r.p("nickname");
                u.userIconURL = r.p("iconurl");
                u.bigTagType = r.i("perfID", 0);
            }
            u.idfa = r.p("idfa");
            return text(u.userID);
        });
        s.on("/SendValidCode", r -> {
            String sign = md5(String.join("_", r.p("tel"), r.p("passID"), r.p("idAndVer"), r.p("deviceID"), r.p("deviceType"),
                    r.p("appID"), r.p("channelID"), r.p("idfa"), s.salt));
            String msg = !sign.equalsIgnoreCase(r.p("sign")) ? "sign error" : !isTel(r.p("tel")) ? "invalid tel" : "success";
            if (msg.equals("success")) st.smsCodes.put(r.p("tel"), digits(6));
            Map<String, String> back = new HashMap<>();
            back.put("msg", msg);
            return result(msg.equals("success") ? "1" : "0", msg, back);
        });
        s.on("/w2/api/User/ApplyVeriCode", r -> {
            Map<String, Integer> data = new HashMap<>();
            data.put("resultType", isTel(r.p("tel")) ? 0 : 1);
            if (isTel(r.p("tel"))) st.smsCodes.put(r.p("tel"), digits(6));
            return data(data);
        });
        s.on("/RegisterByTel", r -> {
            if (!codeOk(st, r.p("tel"), r.p("yzm"))) return text("yzm error");
            if (st.find(r.p("tel")) != null) return text("telexists");
            st.smsCodes.remove(r.p("tel"));
            Store.User u = st.newUser();
            u.tel = r.p("tel");
            u.password = r.p("password");
            return text("success");
        });
        Route validate = r -> {
            if (!codeOk(st, r.p("phone"), r.p("code"))) return result("0", "验证码错误", "fail");
            if (r.p("isValid").equals("1") || r.p("isValid").equalsIgnoreCase("true")) st.smsCodes.remove(r.p("phone"));
            return ok("success");
        };
        s.on("/ValidCodeByDaHan", validate);
        s.on("/ValidateCodeByShareSDK", validate);
        s.on("/ChangePwd", r -> {
            Store.User u = r.p("userID").isEmpty() ? st.find(r.p("phone")) : st.user(r.p("userID"));
            if (u == null || r.p("newPwd").isEmpty()) return text("0");
            if (r.p("type").equals("Bind")) {
                Store.User owner = st.find(r.p("phone"));
                if (owner != null && owner != u) return text("phone exists");
                if (u.tel != null && !u.tel.isEmpty() && !u.tel.equals(r.p("phone"))) return text("user exists");
                u.tel = r.p("phone");
            }
            u.password = r.p("newPwd");
            return text("1");
        });
        s.on("/ChangeTel", r -> {
            if (r.p("oldphone").isEmpty() || r.p("newphone").isEmpty() || r.p("code").isEmpty()) return result("99", "params", null);
            if (!codeOk(st, r.p("newphone"), r.p("code"))) return result("3", "验证码错误", null);
            if (st.find(r.p("newphone")) != null) return result("2", "用户已经存在", null);
            Store.User u = st.find(r.p("oldphone"));
            if (u == null) return result("0", "no user", null);
            st.smsCodes.remove(r.p("newphone"));
            u.tel = r.p("newphone");
            return ok(new String[]{u.userID});
        });
        s.on("/getUsersByIdfa", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.User u : st.users) if (r.p("idfa").equals(u.idfa)) list.add(st.view(u));
            return ok(list);
        });
        s.on("/c/GetTokenForUID", r -> {
            if (st.user(r.p("userId")) == null) return refused("用户不存在");
            Map<String, String> data = new HashMap<>();
            data.put("token", s.jwt(r.p("userId")));
            return data(data);
        });
    }

    private static boolean isTel(String tel) {
        return tel.matches("1\\d{10}");
    }

    private static boolean codeOk(Store st, String tel, String code) {
        return !code.isEmpty() && code.equals(st.smsCodes.get(tel));
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** Draws the digits as seven-segment figures on a PNG (no fonts needed). */
    private static byte[] captcha(String code) throws Exception {
        BufferedImage img = new BufferedImage(20 + 24 * code.length(), 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.DARK_GRAY);
        int[][] seg = {{2, 0, 12, 3}, {13, 2, 3, 13}, {13, 17, 3, 13}, {2, 29, 12, 3}, {0, 17, 3, 13}, {0, 2, 3, 13}, {2, 15, 12, 3}};
        for (int i = 0; i < code.length(); i++) {
            int mask = SEGMENTS[code.charAt(i) - '0'];
            for (int b = 0; b < 7; b++)
                if ((mask >> b & 1) == 1) g.fillRect(10 + 24 * i + seg[b][0], 4 + seg[b][1], seg[b][2], seg[b][3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
