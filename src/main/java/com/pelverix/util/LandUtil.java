package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.model.MsgLandModel;

import java.util.Map;

/** Opens where a push message, pop-up or advert leads: a book's detail page, else a web page. */
public class LandUtil {

    public static void handLand(Context context, MsgLandModel land) {
        if (land == null) return;
        JsonObject json = GsonUtil.getGson().toJsonTree(land).getAsJsonObject();
        String bookId = text(json, "bookId"), url = text(json, "url"), title = text(json, "title");
        Intent intent;
        if (bookId != null) intent = BookDetailsActivity.createIntent(context, bookId, title, "land");
        else if (url != null) intent = WebViewActivity.createIntent(context, title, url, false);
        else return;
        if (land.getTempIntentData() != null)
            for (Map.Entry<String, String> e : land.getTempIntentData().entrySet()) intent.putExtra(e.getKey(), e.getValue());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }
}
