// Stands in for the MobTech SMS verification SDK: no service behind it.
package cn.smssdk;

import android.content.Context;

public class SMSSDK {

    /**
     * Does nothing here; the real SDK sets itself up with the app key and secret.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }
}
