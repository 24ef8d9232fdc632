// Stands in for Umeng push: enable/disable result callback.
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String code, String message);
}
