/*
 * Turns a landing model into an activity start. A book id opens that book's detail page with
 * source "land"; otherwise a URL opens the web page; with neither, nothing starts.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.model.MsgLandModel;

import java.util.Map;

/** Opens where a push message, pop-up or advert leads: a book's detail page, else a web page. */
public class LandUtil {

    public static void handLand(Context context, MsgLandModel land) {
        if (land == null) return;
        Intent intent;
        if (StringUtil.isNotEmpty(land.getBookId())) intent = BookDetailsActivity.createIntent(context, land.getBookId(), land.getTitle(), "land");
        else if (StringUtil.isNotEmpty(land.getUrl())) intent = WebViewActivity.createIntent(context, land.getTitle(), land.getUrl(), false);
        else return;
        // Extra key-value data goes along as string extras and overwrites any extra of the same
        // name that the create methods set.
        if (land.getTempIntentData() != null)
            for (Map.Entry<String, String> e : land.getTempIntentData().entrySet()) intent.putExtra(e.getKey(), e.getValue());
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
