// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

/** A dialog button: dismisses the dialog, then reports OK (button 1) or cancel (button 0) with the params. */
public class ProxyOnClickListener implements View.OnClickListener {

    public interface DialogCallBack {
        void onOK(Bundle bundle);

        void onCancel(Bundle bundle);
    }

    private final DialogCallBack callBack;
    private final int button;
    private final Bundle params;
    private final AlertDialog dialog;

    public ProxyOnClickListener(DialogCallBack callBack, int button, Bundle params, AlertDialog dialog) {
        this.callBack = callBack;
        this.button = button;
        this.params = params;
        this.dialog = dialog;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (callBack == null) {
            return;
        }
        if (button == 1) {
            callBack.onOK(params);
        } else {
            callBack.onCancel(params);
        }
    }
}
