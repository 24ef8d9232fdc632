// Stands in for the maker's server: stats and device calls: device token, reading time, DG
// messages, user source, VIP reading log, ad clicks and the stats upload, recorded in the store.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static bookserver.BookServer.*;

class Stats {

    static void register(BookServer s) {
        Store st = s.store;
        s.on("/recordVIPUserLog", r -> {
            st.log("vipLog", new LinkedHashMap<>(r.params));
            return text("1");
        });
        s.on("/w/AddReadTime", r -> {
            if (st.user(r.p("userId")) == null) return refused("用户不存在");
            String message = r.p("userId") + "/" + r.p("MessageId");
            if (!r.p("MessageId").isEmpty() && st.logs.getOrDefault("readMessage", java.util.Collections.emptyList()).contains(message))
                return data(new JsonObject());
            st.log("readMessage", message);
            if (r.json.has("items")) for (JsonElement e : r.json.getAsJsonArray("items")) {
                Store.Read read = GSON.fromJson(e, Store.Read.class);
                read.userId = r.p("userId");
                if (read.time == null || read.time.isEmpty()) read.time = now();
                if (read.bookId != null && read.readTime > 0) st.reads.add(read);
            }
            return data(new JsonObject());
        });
        s.on("/w/UpdateDeviceToken", r -> {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("idfa", r.p("idfa"));
            device.put("userId", r.p("userId"));
            device.put("favTag", r.i("favTag", 0));
            device.put("switch", r.i("switch", 0));
            st.log("device", device);
            return data(device);
        });
        s.on("/w/UpLoadDGMessage", r -> {
            st.log("dg", new LinkedHashMap<>(r.params));
            return data(null);
        });
        s.on("/w/CreateUserSource", r -> {
            st.log("source", new LinkedHashMap<>(r.params));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", st.logs.get("source").size());
            data.put("bookId", r.p("BookId"));
            return data(data);
        });
        s.on("/click/YOUR_AD_APP_ID/YOUR_AD_APP_KEY", r -> {
            st.log("click", new LinkedHashMap<>(r.params));
            return text(String.valueOf(st.logs.get("click").size()));
        });
        s.on("/stat", r -> {
            int n = 0;
            if (r.json.has("records")) for (JsonElement e : r.json.getAsJsonArray("records")) {
                st.log("stat", e);
                n++;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", n > 0);
            reply.put("code", n > 0 ? 200 : 400);
            reply.put("data", n);
            return json(reply);
        });
    }
}
