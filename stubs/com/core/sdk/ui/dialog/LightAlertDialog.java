// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

/** A light-themed AlertDialog whose back key can be blocked or handed to a listener. */
public class LightAlertDialog extends AlertDialog {

    public interface OnKeyDownBackListener {
        /** Returns true when the back key was handled. */
        boolean onBack();
    }

    private boolean shieldBack = false;
    private OnKeyDownBackListener onKeyDownBackListener;

    protected LightAlertDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static LightAlertDialog create(Context context) {
        return new LightAlertDialog(context);
    }

    public void setShieldBack(boolean shieldBack) {
        this.shieldBack = shieldBack;
    }

    public void setOnKeyDownBackListener(OnKeyDownBackListener listener) {
        this.onKeyDownBackListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shieldBack) {
                return true;
            }
            if (onKeyDownBackListener != null && onKeyDownBackListener.onBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
