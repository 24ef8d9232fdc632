// Stands in for the Xiaomi push channel of Umeng push: no service behind it.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
