package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/** A picture of a view's whole content (a scroll view's full height included). */
public class ViewCapture {

    public static Bitmap capture(View view) {
        int height = view.getHeight();
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
            height = Math.max(height, ((ViewGroup) view).getChildAt(0).getHeight());
        // At least 1×1, because createBitmap throws on a zero size, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        // Draws the view as it is now, so it should already be laid out.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
