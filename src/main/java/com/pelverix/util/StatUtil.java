/*
 * Sends a named analytics event through EventUtil.onEvent, with the caller's parameters plus the
 * name under the key "name".
 */
package com.pelverix.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Named analytics events with parameters. */
public class StatUtil {

    public static void onEvent(Context context, String name, String eventId, Map<String, String> params) {
        // Works on a copy, so the caller's map is left unchanged; null gives an empty map.
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        all.put("name", name);
        EventUtil.onEvent(context, eventId, all);
    }
}
