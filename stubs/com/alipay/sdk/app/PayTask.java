// Stands in for the Alipay SDK. No payment service is behind it: an Alipay H5 cashier page is taken over
// and answered unpaid (cancelled, no return page), on a worker thread as the SDK does.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (!"mclient.alipay.com".equals(host)) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Always answers unpaid; the real SDK first runs the cashier and reports how it
                // ended.
                callback.onPayResult(new H5PayResultModel(""));
            }
        }, "alipay-h5").start();
        return true;
    }
}
