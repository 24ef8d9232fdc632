/*
 * Parses the server configuration value vipItems as a JSON list of VIP recharge items. When that
 * list is empty it falls back to four built-in items. An unset value defaults to the empty JSON
 * array, which also yields the defaults.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.VipRechargeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ServerConfigUtil;

/** The VIP meals on sale, as the server configuration lists them ("vipItems"), else the defaults. */
public class LoadVipItemsTask extends BaseTask<List<VipRechargeItem>> {

    public LoadVipItemsTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        List<VipRechargeItem> items = GsonUtil.getGson().fromJson(ServerConfigUtil.get("vipItems", "[]"),
                new TypeToken<List<VipRechargeItem>>() {}.getType());
        return items.isEmpty() ? getDefaultItems() : items;
    }

    /**
     * Builds a new mutable list on each call, so a caller may change it without affecting what
     * later calls return.
     */
    public static List<VipRechargeItem> getDefaultItems() {
        return new ArrayList<>(Arrays.asList(new VipRechargeItem("vip30", 30, 1500, 15.0f, 50),
                new VipRechargeItem("vip90", 90, 3800, 38.0f, 150), new VipRechargeItem("vip180", 180, 6800, 68.0f, 300),
                new VipRechargeItem("vip360", 360, 9800, 98.0f, 600)));
    }
}
