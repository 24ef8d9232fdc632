package com.pelverix.util;

import android.app.Activity;
import android.graphics.Color;

/** Colours of the app's skin for dialogs, buttons and bars. */
public class SkinUtil {

    /**
     * One fixed colour, whatever the theme.
     */
    public static int getSkinColor() {
        return Color.parseColor("#2F7BE5");
    }

    /** {confirm button, cancel button} text colours. */
    public static int[] getButtonTextColors(Activity activity) {
        // Index 0 is confirm and 1 is cancel. The activity is not read.
        return new int[]{getSkinColor(), Color.parseColor("#919191")};
    }

    public static int getStrokeColor() {
        return getSkinColor();
    }

    public static int getFillColor() {
        return Color.WHITE;
    }

    public static int getBackRippleResId() {
        return android.R.drawable.list_selector_background;
    }
}
