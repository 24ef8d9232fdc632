package com.pelverix.util;

import android.net.Uri;

/** Addresses of the in-app web pages. */
public class UrlUtil {

    /** Names the app to the page (query parameter "app") unless the address names one already. */
    public static String convertUrl(String url, String appName) {
        Uri uri = Uri.parse(url);
        // Opaque Uris such as mailto:x are returned unchanged, and checked first because
        // getQueryParameter throws on them.
        if (uri.isOpaque() || uri.getQueryParameter("app") != null) return url;
        return uri.buildUpon().appendQueryParameter("app", appName).build().toString();
    }
}
