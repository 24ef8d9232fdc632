// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/** Reports a dialog's dismissal to a callback, with a context and params. */
public class ProxyOnDismissListener implements DialogInterface.OnDismissListener {

    public interface DialogCloseCallBack {
        void onDismiss(Context context, Bundle bundle);
    }

    private final Context context;
    private final DialogCloseCallBack callBack;
    private final Bundle params;

    public ProxyOnDismissListener(Context context, DialogCloseCallBack callBack, Bundle params) {
        this.context = context;
        this.callBack = callBack;
        this.params = params;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callBack != null) {
            callBack.onDismiss(context, params);
        }
    }
}
