/*
 * Builds one statistics record through chained calls. getNewInstance stamps the time and, when a
 * user is logged in, that user's id. The addParamFor methods merge keys into the page or action
 * parameter text. Each merge parses the current JSON text into an ordered map, lays the new keys
 * over it and serializes it again. A later value therefore replaces an earlier one for the same
 * key, and the keys keep the order in which they were first added.
 */
package com.pelverix.model.tj;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics record (page, action, target), kept in the database until it is uploaded.
 * The page and action parameters are JSON object texts; addParamFor* add keys to them.
 */
public class StatRecord {
    private String page;
    private String parentPage;
    private String pageParams;
    private String action;
    private String actionParams;
    private String target;
    private String userId;
    private long time;

    public static StatRecord getNewInstance() {
        StatRecord record = new StatRecord();
        record.time = System.currentTimeMillis();
        User user = UserManager.getUser();
        // When no user is logged in, userId stays null unless setUserId fills it later.
        if (user != null) {
            record.userId = user.getUserID();
        }
        return record;
    }

    public StatRecord setPage(String page) {
        this.page = page;
        return this;
    }

    public void setParentPage(String parentPage) {
        this.parentPage = parentPage;
    }

    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each call parses and rewrites the whole text, so adding three keys one at a time means three
     * parses. The map overload does it in one.
     */
    public StatRecord addParamForPage(String key, String value) {
        pageParams = put(pageParams, key, value);
        return this;
    }

    public StatRecord addParamForPage(Map<String, Object> params) {
        pageParams = putAll(pageParams, params);
        return this;
    }

    public StatRecord addParamForAction(String key, Object value) {
        actionParams = put(actionParams, key, value);
        return this;
    }

    public StatRecord addParamForAction(Map<String, Object> params) {
        actionParams = putAll(actionParams, params);
        return this;
    }

    /**
     * Wraps a single pair in a one-entry map so it goes through the same merge as putAll.
     */
    private static String put(String json, String key, Object value) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put(key, value);
        return putAll(json, one);
    }

    /**
     * New keys override parsed ones. For example, text {"a":"x"} with params a=y and b=z gives
     * {"a":"y","b":"z"}.
     */
    private static String putAll(String json, Map<String, Object> params) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Null or empty text starts from an empty map, so the first added key creates the JSON
        // object.
        if (json != null && !json.isEmpty()) {
            try {
                map.putAll(GsonUtil.getGson().<Map<String, Object>>fromJson(json,
                        new TypeToken<LinkedHashMap<String, Object>>() {
                        }.getType()));
            } catch (RuntimeException e) {
                // If parsing fails, the old text is kept whole under the key params rather than
                // dropped. For example, abc becomes {"params":"abc"} before the new keys go in.
                map.put("params", json);
            }
        }
        // With null params the existing keys are only serialized again.
        if (params != null) {
            map.putAll(params);
        }
        // Always returns JSON object text. With null text and null params, the result is {}.
        return GsonUtil.getGson().toJson(map);
    }
}
