package com.pelverix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

/** The system's automatic screen brightness. */
public class BrightnessUtil {

    public static boolean isAutoBrightness(ContentResolver resolver) {
        // With no setting stored, brightness counts as manual.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** Switches to manual brightness (needs the write-settings permission; without it nothing changes). */
    public static void stopAutoBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (SecurityException e) {
            // not allowed to write system settings
        }
    }
}
