/*
 * Keeps a full-screen amber layer on an activity's decor view in step with the saved eye-mode
 * setting. The layer is found again by its tag, so repeated calls to apply add at most one layer
 * and remove it once the setting is off.
 */
package com.pelverix.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Eye-care mode: a warm translucent layer over the screen while it is on. */
public class EyeModeUtil {

    private static final String TAG = "eye_mode_layer";

    public static void apply(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View layer = decor.findViewWithTag(TAG);
        if (UserManager.isEyeModeEnabled() && layer == null) {
            layer = new View(activity);
            layer.setTag(TAG);
            // Alpha 0x33 out of 0xFF gives roughly a fifth of full opacity.
            layer.setBackgroundColor(0x33FFB000);
            // Not clickable, so touches reach the views below.
            layer.setClickable(false);
            decor.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!UserManager.isEyeModeEnabled() && layer != null) {
            decor.removeView(layer);
        }
    }
}
