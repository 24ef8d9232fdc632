/*
 * Starts animations directly on the given view. Alpha fades run between fully transparent and
 * opaque with a caller-chosen duration and listener, and a scale pulse repeats without end.
 */
package com.pelverix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Small view animations: fading in and out, and a pulse to draw the eye. */
public class AnimationUtil {

    public static void showWithAnimation(View view, Animation.AnimationListener listener, int duration) {
        fade(view, 0f, 1f, listener, duration);
    }

    public static void hideWithAnimation(View view, Animation.AnimationListener listener, int duration) {
        fade(view, 1f, 0f, listener, duration);
    }

    /**
     * Only the drawn alpha changes; the view's visibility stays as it was when the fade ends.
     */
    private static void fade(View view, float from, float to, Animation.AnimationListener listener, int duration) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(duration);
        a.setAnimationListener(listener);
        view.startAnimation(a);
    }

    public static void startAnimation(View view) {
        // Scales to 110% about the view's centre over 600 ms, then reverses, and repeats until the
        // animation is cleared or replaced.
        ScaleAnimation a = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(600);
        a.setRepeatMode(Animation.REVERSE);
        a.setRepeatCount(Animation.INFINITE);
        view.startAnimation(a);
    }
}
