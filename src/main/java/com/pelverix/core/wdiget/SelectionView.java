/*
 * Keeps the selection's line boxes and one tappable cell per action name. show lays the bar out
 * from the boxes and a text size, onDraw paints the boxes and then the bar, and actionAt maps a
 * touch back to an action index.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Draws the selected text's line boxes and a bar of actions over the reader view. */
public class SelectionView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> rects = new ArrayList<>();
    /**
     * One cell per entry in actions, in the same order, so an index from actionAt points back into
     * the caller's array.
     */
    private final List<RectF> actionRects = new ArrayList<>();
    private String[] actions = new String[0];

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label.setColor(0xFFFFFFFF);
        label.setTextAlign(Paint.Align.CENTER);
    }

    /** The bar goes above the first box, or below the last one when there is no room above. */
    public void show(List<RectF> boxes, String[] actionNames, float textSize) {
        rects.clear();
        rects.addAll(boxes);
        actions = actionNames;
        actionRects.clear();
        label.setTextSize(textSize);
        // Each cell is 2.2 text sizes tall and 3 wide, and the row is centred; five actions at
        // size 20 on a 1080-wide view give a 300-wide row at left 390.
        float h = textSize * 2.2f;
        float w = textSize * 3f;
        // A row wider than the view is pinned to the left edge.
        float left = Math.max(0, (getWidth() - w * actions.length) / 2);
        // Half a text size above the first box; boxes must hold at least one rectangle.
        float top = boxes.get(0).top - h - textSize / 2;
        if (top < 0) {
            top = boxes.get(boxes.size() - 1).bottom + textSize / 2;
        }
        for (int i = 0; i < actions.length; i++) {
            actionRects.add(new RectF(left + i * w, top, left + (i + 1) * w, top + h));
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Visibility is left as it is; with both lists empty, onDraw paints nothing.
     */
    public void clear() {
        rects.clear();
        actionRects.clear();
        invalidate();
    }

    /** Index of the action under the point, or -1. */
    public int actionAt(float x, float y) {
        for (int i = 0; i < actionRects.size(); i++) {
            if (actionRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fill.setColor(0x553F88FF);
        for (RectF r : rects) {
            canvas.drawRect(r, fill);
        }
        fill.setColor(0xEE333333);
        for (int i = 0; i < actionRects.size(); i++) {
            RectF r = actionRects.get(i);
            canvas.drawRect(r, fill);
            // A baseline a third of the text size below the cell centre roughly centres the label.
            canvas.drawText(actions[i], r.centerX(), r.centerY() + label.getTextSize() / 3, label);
        }
    }
}
