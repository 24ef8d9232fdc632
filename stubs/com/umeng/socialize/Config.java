// Stands in for Umeng share: global settings.
package com.umeng.socialize;

public class Config {
    public static boolean isJumptoAppStore;
}
