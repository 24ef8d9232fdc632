package com.pelverix.model;

import android.view.MotionEvent;

/** Touches on the reader view; true when consumed. */
public interface MyTouchListener {
    boolean onMyTouch(MotionEvent event);
}
