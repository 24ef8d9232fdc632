// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows toasts from any thread through the UI handler given to init. */
public class ToastUtil {

    private static Handler handler;

    public static void init(Handler uiHandler) {
        handler = uiHandler;
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
        h.post(() -> Toast.makeText(context.getApplicationContext(), msg, duration).show());
    }
}
