/*
 * Reader display settings, serializable and cloneable; clone gives an independent copy because
 * every field is a primitive or a String. Night mode is not a field: isNight and setNight read and
 * change the current skin of skin.ServiceLocator, so it applies app-wide and is not saved with
 * these settings.
 */
package com.pelverix.core;

import java.io.Serializable;

import skin.ServiceLocator;

/** Reader settings: font size (px), line spacing, margin (px), colour theme, screen-on time and volume-key paging; night mode is app-wide. */
public class ReaderStyle implements Serializable, Cloneable {
    /**
     * Font size moves in steps of 4 up to the maximum below; from the default 48, ten steps up
     * reach 88.
     */
    public static final int FONT_SIZE_STEP = 4;
    public static final int FONT_SIZE_MAX = 90;

    private int fontSize = 48;
    private float lineSpacing = 1.6f;
    private int margin = 40;
    private String themeId = "1";
    /** minutes */
    private int screenOpenTime = 5;
    /** 1: volume keys turn pages */
    private int useSoundControl = 1;

    /** Night mode is the app's "night" skin. */
    public static boolean isNight() {
        // The constant comes first, so a null current skin reads as day.
        return "night".equals(ServiceLocator.getInstance().getCurrentSkin());
    }

    public static void setNight(boolean night) {
        // Turning night off switches to the "day" skin.
        ServiceLocator.getInstance().changeMode(night ? "night" : "day");
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Stores the value as given; the step and maximum are not applied here.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getMargin() {
        return margin;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public int getScreenOpenTime() {
        return screenOpenTime;
    }

    public void setScreenOpenTime(int screenOpenTime) {
        this.screenOpenTime = screenOpenTime;
    }

    public int getUseSoundControl() {
        return useSoundControl;
    }

    public void setUseSoundControl(int useSoundControl) {
        this.useSoundControl = useSoundControl;
    }

    @Override
    public ReaderStyle clone() {
        try {
            // Cannot fail since the class implements Cloneable; the AssertionError only marks the
            // branch as unreachable.
            return (ReaderStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
