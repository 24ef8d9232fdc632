package com.pelverix.common;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

/**
 * One link of WebViewActivity's URL chain: true when it has consumed the URL.
 */
public interface UrlHandler {
    /**
     * Returning false passes the URL on to the next link.
     */
    boolean handle(WebView view, String url, Activity activity, Map<String, String> params);
}
