// Stands in for the Huawei push channel of Umeng push: no service behind it.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
