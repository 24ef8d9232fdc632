package com.pelverix.model;

import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.Map;

/** Parameters every analytics event carries. */
public final class StatisticsEvent {
    private StatisticsEvent() {
    }

    /** A new map with the user id, device id and time; callers add their own keys. */
    public static Map<String, String> getBfdDefaultParamMap() {
        Map<String, String> map = new HashMap<>();
        User user = UserManager.getUser();
        // A logged-out user gets an empty id, not null.
        map.put("user_id", user == null ? "" : user.getUserID());
        map.put("idfa", SettingService.getIdfa());
        // Epoch milliseconds as decimal text, taken when the map is built.
        map.put("time", String.valueOf(System.currentTimeMillis()));
        return map;
    }
}
