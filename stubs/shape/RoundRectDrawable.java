// Stands in for a shape-drawable helper library: a rounded rectangle, filled or outlined.
package shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int insetX;
    private final int insetY;
    private final float radius;
    private float alphaRatio = 1f;

    /** A radius of 0 or less rounds the short sides fully; insets are in px from the bounds. */
    public RoundRectDrawable(int color, int insetX, int strokeWidth, float radius, int insetY) {
        this.color = color;
        this.insetX = insetX;
        this.insetY = insetY;
        this.radius = radius;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Not filled: only the outline, strokeWidth wide, is drawn. */
    public void setFilled(boolean filled) {
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidateSelf();
    }

    /** Scales the colour's own alpha. */
    public void setAlphaRatio(float ratio) {
        alphaRatio = ratio;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float half = paint.getStyle() == Paint.Style.STROKE ? paint.getStrokeWidth() / 2 : 0;
        RectF rect = new RectF(getBounds());
        rect.inset(insetX + half, insetY + half);
        float r = radius > 0 ? radius : Math.min(rect.width(), rect.height()) / 2;
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * alphaRatio));
        canvas.drawRoundRect(rect, r, r, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        alphaRatio = alpha / 255f;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
