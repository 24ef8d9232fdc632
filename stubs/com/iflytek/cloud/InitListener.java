// Stands in for iFlytek MSC: engine start-up callback.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
