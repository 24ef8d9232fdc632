/*
 * Theme values for other code: the skin colour, and night mode as 1 or 0 from ReaderStyle.
 */
package com.pelverix.util;

import com.pelverix.core.ReaderStyle;

public class ThemeUtil {

    public static int getThemeColor() {
        return SkinUtil.getSkinColor();
    }

    /** 1 in night mode, 0 otherwise. */
    public static int getNightMode() {
        return ReaderStyle.isNight() ? 1 : 0;
    }
}
