// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Locale;

public class StringUtil {

    /** True for null or blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** Drops line breaks and surrounding blanks. */
    public static String replaceTrim_R_N(String s) {
        return s == null ? null : s.replace("\r", "").replace("\n", "").trim();
    }

    /** True when the text is a JSON object or array. */
    public static boolean isValidJsonStr(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(s);
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
