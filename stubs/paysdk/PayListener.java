// Stands in for the channel pay SDK (loaded as com.hw.pay.PayProxy): result callback.
package paysdk;

public interface PayListener {

    void onResult(Object result);
}
