// Stands in for Umeng share: platform keys (no share service behind it).
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String secret) {
    }

    public static void setSinaWeibo(String appKey, String secret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
