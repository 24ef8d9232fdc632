/*
 * Draws a block of text at a pixel width fixed at construction. breakLines splits the text into
 * index ranges that fit the width minus the side padding, getAllChildViewHeight turns the line
 * count into a height, and onDraw paints each range over a background colour with an optional rule
 * under it. Only a padding change re-runs the split; the colour setters just repaint. Callers
 * therefore set padding before they read the height.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The quoted text on a share poster, broken into lines for a fixed width, optionally ruled. */
public class SharePreTextView extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int viewWidth;
    private final String text;
    /**
     * Each entry holds a start and an end offset into text, with the end exclusive; a blank source
     * line gives an equal pair.
     */
    private final List<int[]> lines = new ArrayList<>();
    private int bgColor;
    private int lineColor;
    private int padLeft, padTop, padRight, padBottom;

    public SharePreTextView(Context context, int width, String text, int bgColor, int textColor) {
        super(context);
        this.viewWidth = width;
        this.text = text == null ? "" : text;
        this.bgColor = bgColor;
        paint.setColor(textColor);
        // The 15sp size is converted to pixels with the font scale, so a larger system font gives
        // more lines and taller ones.
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().scaledDensity);
        breakLines();
    }

    private void breakLines() {
        lines.clear();
        // The width is floored at 1 so that padding wider than the view still leaves breakText a
        // positive width.
        float w = Math.max(1, viewWidth - padLeft - padRight);
        // The outer loop walks the paragraphs split on '\n'. The newline itself is stepped over by
        // start = end + 1 and is never drawn.
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end;
            int pos = start;
            do {
                // breakText counts how many characters from pos fit in w. The floor at 1 makes
                // sure a glyph wider than w still advances, so the loop ends. For example, a width
                // that fits 10 characters turns a 25-character paragraph into the ranges 0–10,
                // 10–20 and 20–25.
                int n = Math.max(1, paint.breakText(text, pos, Math.max(end, pos + 1), true, w, null));
                lines.add(new int[]{pos, Math.min(end, pos + n)});
                pos += n;
            } while (pos < end);
            start = end + 1;
        }
    }

    private float lineHeight() {
        // The line pitch is 1.8 times the text size; at 15 px text each line takes 27 px.
        return paint.getTextSize() * 1.8f;
    }

    /** Height the text needs at this width, padding included. */
    public int getAllChildViewHeight() {
        // Example: 4 lines of 27 px with 20 px top and 20 px bottom padding gives 108 + 40 = 148.
        return (int) (lines.size() * lineHeight()) + padTop + padBottom;
    }

    public void setBgColor(int bgColor, int textColor) {
        this.bgColor = bgColor;
        paint.setColor(textColor);
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setPaddingBySelf(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        breakLines();
        // The layout is requested again because new padding can change the line count and so the
        // height.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        linePaint.setColor(lineColor);
        float lh = lineHeight();
        for (int i = 0; i < lines.size(); i++) {
            float bottom = padTop + (i + 1) * lh;
            // The baseline sits 0.35 of a line above the line's bottom, which leaves room for
            // descenders above the rule.
            canvas.drawText(text, lines.get(i)[0], lines.get(i)[1], padLeft, bottom - lh * 0.35f, paint);
            // A lineColor of 0, the initial value, means no rules are drawn.
            if (lineColor != 0) {
                canvas.drawLine(padLeft, bottom, viewWidth - padRight, bottom, linePaint);
            }
        }
    }
}
