/*
 * Gathers device and app identity for statistics uploads. getDefault fills every field in one pass
 * from SettingService and the application. There are no setters or getters, so getDefault is the
 * only way the fields get values.
 */
package com.pelverix.model.tj;

import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;

/** Device and app fields sent once with each statistics upload. */
public class StatBase {
    private String idfa;
    private String imei;
    private String deviceType;
    private String osVersion;
    private int versionCode;
    private String channel;

    public static StatBase getDefault() {
        StatBase base = new StatBase();
        base.idfa = SettingService.getIdfa();
        base.imei = SettingService.getImei();
        // A fixed platform label that does not depend on the device.
        base.deviceType = "Android";
        base.osVersion = SettingService.getOsVersion();
        base.versionCode = SettingService.getVersionCode();
        base.channel = SupperApplication.getChannelName();
        return base;
    }
}
