// Stands in for support-v4 ContextCompat: hands on to the framework (API 23+).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Support uses checkPermission, which works below API 23; this needs API 23.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
