/*
 * Forwards activity resume and pause, and named page start and end, to Umeng's MobclickAgent; only
 * the page name reaches the page calls.
 */
package com.pelverix.util;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/** Page views for the analytics SDK. */
public class PageStatUtil {

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onPageStart(Activity activity, String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(Activity activity, String page) {
        MobclickAgent.onPageEnd(page);
    }
}
