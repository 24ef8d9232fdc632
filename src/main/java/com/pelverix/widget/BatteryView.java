/*
 * Draws a battery mark in the current text colour, sized from the view's width and height: a
 * stroked outline, a solid tip on the right, and an inner fill whose width is proportional to the
 * clamped power level.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** The reader's battery mark: an outline filled to the level, in the view's text colour. */
public class BatteryView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power = 100;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** level 0..100 */
    public void setPower(int power) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0; invalidate redraws with the new
        // level.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), tip = w / 12, line = Math.max(1, h / 12);
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line);
        canvas.drawRect(line, line, w - tip - line, h - line, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - tip, h / 3, w, h * 2 / 3, paint);
        canvas.drawRect(line * 2, line * 2, line * 2 + (w - tip - line * 4) * power / 100f, h - line * 2, paint);
    }
}
