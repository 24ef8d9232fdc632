// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {
    void onViewSizeConfirmed(View v, int w, int h);
}
