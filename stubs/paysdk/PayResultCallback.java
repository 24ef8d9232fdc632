// Stands in for the channel pay SDK (loaded as com.hw.pay.PayProxy): progress callback of a pay task.
package paysdk;

public interface PayResultCallback {

    void onStart();

    void onFinish();
}
