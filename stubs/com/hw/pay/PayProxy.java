// Stands in for the channel pay module that OpenVipActivity loads by reflection. No payment service is
// behind it: it starts up, and every VIP payment ends unpaid (the VIP callback is never called).
package com.hw.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelverix.model.VipRechargeItem;

import paysdk.PayListener;
import paysdk.PayResultCallback;

public class PayProxy {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PayResultCallback taskStatus;

    /** Ready once the caller's current work is done, as the SDK answers start-up asynchronously. */
    public void initPaySdk(Activity activity, final PayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(null);
            }
        });
    }

    public void setTaskStatus(PayResultCallback callback) {
        taskStatus = callback;
    }

    public void setVipCallback(PayListener listener) {
    }

    public void startVipPay(VipRechargeItem item) {
        if (taskStatus != null) {
            taskStatus.onStart();
            taskStatus.onFinish();
        }
    }

    public void onActiveResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        taskStatus = null;
        handler.removeCallbacksAndMessages(null);
    }
}
