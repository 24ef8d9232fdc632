/*
 * Animates bars with a Runnable that posts itself again. start queues run on the view's handler,
 * and run invalidates and reposts itself every 150 ms while the view is shown. Each onDraw picks
 * new random heights. Once the view is hidden the loop stops, and start has to be called again;
 * detaching removes any pending run.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Bouncing bars shown on the "listening" entrance while audio plays.
 */
public class SpectrumView extends View implements Runnable {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Animates while the view is shown; call again after it was hidden. */
    public void start() {
        // Removing first means that repeated start calls never leave two loops running.
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void run() {
        invalidate();
        if (isShown()) {
            postDelayed(this, 150);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and gaps share the width equally. With 4 bars the width splits into 7 slots, and
        // the bars fill slots 0, 2, 4 and 6, so a 70 px view gets 10 px bars.
        float w = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Heights range from 20% to 100% of the view and are drawn fresh on every frame.
            float h = getHeight() * (0.2f + 0.8f * random.nextFloat());
            canvas.drawRect(2 * i * w, getHeight() - h, (2 * i + 1) * w, getHeight(), paint);
        }
    }
}
