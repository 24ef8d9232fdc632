package com.pelverix.common;

import android.content.Context;
import android.webkit.WebView;

import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.R1Activity;

import org.json.JSONObject;

/**
 * Operations pages call through the "android_hostsdk" bridge or as protocol:// links. Those that
 * wait for a native result set {@link #mType}; WebViewActivity answers them with
 * {@link #onJsCallback}.
 */
public class HostSdkScope {

    public enum PUSH_TYPE {none, login, recharge, vip, custom_category}

    /**
     * This is set before each screen is started, so the answer given on return knows which request
     * it belongs to.
     */
    public static volatile PUSH_TYPE mType = PUSH_TYPE.none;

    /**
     * This is passed on to the recharge and VIP screens, and is null until setUrlH5 is called.
     */
    private static String urlH5;

    private static String source;

    public static void setUrlH5(String url) {
        urlH5 = url;
    }

    public static void setSource(String code) {
        source = code;
    }

    public static String getSource(WebView view) {
        // This is the code last given to setSource, or null before that.
        return source;
    }

    public static void login(WebView view) {
        mType = PUSH_TYPE.login;
        Context context = view.getContext();
        context.startActivity(LoginActivityNew.getLaunchIntent(context));
    }

    public static void recharge(WebView view) {
        mType = PUSH_TYPE.recharge;
        Context context = view.getContext();
        context.startActivity(R1Activity.getStartIntent(context, urlH5));
    }

    public static void openVip(WebView view) {
        mType = PUSH_TYPE.vip;
        Context context = view.getContext();
        context.startActivity(OpenVipActivity.newIntent(context, urlH5));
    }

    /** Hands a result to the page: window.host_sdk.onCallback(code, data). */
    public static void onJsCallback(WebView view, int code, String data) {
        // JSONObject.quote turns data into a quoted, escaped JS string. The host_sdk guard avoids
        // a script error on pages that do not define it.
        view.loadUrl("javascript:window.host_sdk&&window.host_sdk.onCallback(" + code + "," + JSONObject.quote(data) + ")");
    }
}
