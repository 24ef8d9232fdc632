// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
