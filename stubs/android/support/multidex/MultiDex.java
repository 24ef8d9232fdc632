// Stands in for support MultiDex: on API 21+ the runtime loads every dex itself, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
