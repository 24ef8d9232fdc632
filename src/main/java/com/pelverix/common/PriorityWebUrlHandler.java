package com.pelverix.common;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.wv.BaseWebViewChromeClient;

import org.json.JSONArray;

import java.util.Map;

/**
 * Runs page commands of the form {@code protocol://<name>#<arg>} as the HostSdkScope operation of
 * that name, the same operations the page reaches through the JS bridge.
 */
public class PriorityWebUrlHandler implements UrlHandler {
    private static final String PREFIX = "protocol://";

    @Override
    public boolean handle(WebView view, String url, Activity activity, Map<String, String> params) {
        if (!url.startsWith(PREFIX)) {
            return false;
        }
        int hash = url.indexOf('#');
        String name = url.substring(PREFIX.length(), hash < 0 ? url.length() : hash);
        JSONArray args = new JSONArray();
        // A trailing '#' with nothing after it passes no argument.
        if (hash >= 0 && hash < url.length() - 1) {
            // The argument is URL-decoded, so "%20" arrives as a space.
            args.put(Uri.decode(url.substring(hash + 1)));
        }
        try {
            BaseWebViewChromeClient.call(HostSdkScope.class, name, view, args);
            return true;
        } catch (NoSuchMethodException e) {
            // An unknown name is left for the next handler in the chain.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // A known command that fails still counts as consumed, so no other handler loads the
            // URL.
            return true;
        }
    }
}
