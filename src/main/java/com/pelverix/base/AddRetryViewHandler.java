package com.pelverix.base;

import android.view.View;
import android.view.ViewGroup;

/** Lets a screen place the retry view itself (see SupperActivity.addRetryView). */
public interface AddRetryViewHandler {
    /**
     * e is the failure that led to the retry view.
     */
    boolean addRetryView(ViewGroup parentLayout, View view, Exception e);
}
