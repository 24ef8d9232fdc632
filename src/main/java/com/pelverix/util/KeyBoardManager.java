/*
 * Thin wrapper over the system InputMethodManager; each getInstance call builds a new one from the
 * given context.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public class KeyBoardManager {

    private final InputMethodManager imm;

    private KeyBoardManager(Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static KeyBoardManager getInstance(Context context) {
        return new KeyBoardManager(context);
    }

    public void showSoftInput(View view) {
        // Focus comes first because the input method serves the focused view.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInputFromWindow(IBinder token) {
        // Any view's window token from the target window works here; flags are 0.
        imm.hideSoftInputFromWindow(token, 0);
    }
}
