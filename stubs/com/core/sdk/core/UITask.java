// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

/** Work to run on the UI thread, with an optional context and payload (a Bundle is read through getExtra). */
public abstract class UITask implements Runnable {

    private final Context context;
    private final Object data;

    public UITask() {
        this(null, null);
    }

    public UITask(Context context) {
        this(context, null);
    }

    public UITask(Context context, Object data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    public Bundle getExtra() {
        return data instanceof Bundle ? (Bundle) data : null;
    }
}
