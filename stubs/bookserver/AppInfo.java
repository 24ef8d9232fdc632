// Stands in for the maker's server: the rest of the app config (config info, XPath rules, server
// switches, menu icons, fonts, open screens, found page, widget, apps for a channel, share address) and
// the pop-up activities, from the store's seeded content; the ad network's install-app list (no
// ads); and the addresses handed out: the update's APK, images, and plain pages.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static bookserver.BookServer.*;

class AppInfo {

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/sx/GetConfigInfo.aspx", r -> {
            JsonObject info = hosted(st.content.get("configInfo"), r).getAsJsonObject();
            return r.i("ver", 0) >= info.get("ver").getAsInt() ? text("1") : ok(info);
        });
        s.on("/GetXpath", r -> ok(list(st, "xpaths", r)));
        s.on("/GoodBooks/testservices/IsShowAlipayByIP.aspx", r -> extended("1", "success", null,
                one("isShowSearch", st.content.get("showSearch").getAsString())));
        s.on("/WebApi/Menu/FindMenuIcons", r -> st.user(r.p("UserId")) == null ? result("0", "用户不存在", null) : ok(list(st, "menuIcons", r)));
        s.on("/c/GetFontList", r -> data(one("fonts", list(st, "fonts", r))));
        s.on("/c/GetOpenScreenInfo", r -> {
            JsonArray screens = new JsonArray();
            for (JsonElement e : list(st, "screens", r))
                if (e.getAsJsonObject().get("start").getAsString().compareTo(now()) <= 0 && e.getAsJsonObject().get("end").getAsString().compareTo(now()) >= 0)
                    screens.add(e);
            return data(one("screens", screens));
        });
        s.on("/c/GetFoundConfigInfo", r -> data(one("configs", list(st, "found", r))));
        s.on("/c/GetWidgetConfigInfo", r -> {
            List<JsonObject> books = Catalogue.where(st, b -> r.i("tagId", 0) == 0 || r.p("tagId").equals(Catalogue.bigTagType(st, str(b, "primaryCategory"))));
            books.sort((a, b) -> Float.compare(score(b), score(a)));
            Map<String, Object> data = one("tagId", r.i("tagId", 0));
            data.put("books", Store.page(books, 1, 3));
            return data(data);
        });
        s.on("/GetAppsForChannelID", r -> {
            JsonArray apps = new JsonArray();
            for (JsonElement e : list(st, "apps", r)) {
                JsonObject a = e.getAsJsonObject();
                String channel = a.get("channel").getAsString();
                if ((channel.isEmpty() || channel.equalsIgnoreCase(r.p("channelID"))) && (r.p("IsWifi").equals("1") || !a.get("wifiOnly").getAsBoolean()))
                    apps.add(a);
            }
            return ok(apps);
        });
        s.on("/android/YOUR_AD_APP_ID/YOUR_AD_APP_KEY", r -> json(one("items", new ArrayList<>())));
        s.on("/w/ShareUrl", r -> {
            if (st.user(r.p("userId")) == null || !r.p("url").matches("(?i)https?://.+")) return refused("地址无效");
            st.log("share", new LinkedHashMap<>(r.params));
            return data(one("url", r.p("url") + (r.p("url").contains("?") ? "&" : "?") + "shareUserId=" + r.p("userId")));
        });
        s.on("/c/GetDialogActivity", r -> {
            JsonArray shown = new JsonArray();
            for (JsonElement e : list(st, "activities", r)) {
                JsonObject a = e.getAsJsonObject();
                String channel = a.has("channel") ? a.get("channel").getAsString() : "";
                int predilection = a.has("predilection") ? a.get("predilection").getAsInt() : 0;
                if ((channel.isEmpty() || channel.equalsIgnoreCase(r.p("channelId"))) && (predilection == 0 || predilection == r.i("Predilection", 0)))
                    shown.add(a);
            }
            return data(one("acivities", shown));
        });

        s.on("/android/*", r -> {
            if (!r.path.equals("/android/app-" + st.latest.code + ".apk")) return notFound();
            return new Reply(("stand-in APK of version " + st.latest.version + " (code " + st.latest.code + ")").getBytes(StandardCharsets.UTF_8),
                    "application/vnd.android.package-archive");
        });
        s.on("/img/*", r -> new Reply(png(r.path), "image/png"));
        s.on("/community", r -> page("社区", "书友的帖子和段评"));
        s.on("/vip/desc", r -> page("VIP特权", "VIP书籍免费读，每" + st.goldPerVipDay + "金币一天"));
        s.on("/recharge", r -> page("充值", "为 " + r.p("userId") + " 充值金币"));
        s.on("/invite", r -> {
            for (Store.User u : st.users) if (u.inviteCode.equalsIgnoreCase(r.p("code"))) return page("邀请", u.nickName + " 邀请你来读书，邀请码 " + u.inviteCode);
            return notFound();
        });
        s.on("/pay/*", r -> page("支付", "订单 " + r.p("orderId") + "（" + r.path.substring(5) + "）未支付"));
        s.on("/js/book/*", r -> {
            JsonObject book = st.book(r.path.substring(9).replaceFirst("\\.js$", ""));
            return book == null ? notFound() : new Reply(("var book = " + book + ";").getBytes(StandardCharsets.UTF_8), "application/javascript");
        });
    }

    /** A seeded value with "{host}" replaced by the server's address as the request reached it. */
    static JsonElement hosted(JsonElement value, Req r) {
        return JsonParser.parseString(value.toString().replace("{host}", r.host));
    }

    private static JsonArray list(Store st, String key, Req r) {
        return hosted(st.content.get(key), r).getAsJsonArray();
    }

    private static float score(JsonObject book) {
        return book.has("bookScore") ? book.get("bookScore").getAsFloat() : 0;
    }

    private static Reply page(String title, String body) {
        return text("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
    }

    private static Reply notFound() {
        Reply reply = text("not found");
        reply.code = 404;
        return reply;
    }

    /** A picture for an image address: a band of colour from its name over white, 240x360. */
    private static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(240, 360, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, y < 300 ? name.hashCode() & 0xFFFFFF : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
