package com.pelverix.core.old;

/**
 * A paragraph of a chapter ("showable"), or the part of it laid out on one page. Page parts carry
 * their screen position: top y, line height and the line starts within their text.
 */
public class PageContentItem {
    /**
     * Titles are laid out with the title paint (1.3 × font size, bold), all other types with the
     * text paint.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TEXT = 1;
    /** stands for chapter text that is not loaded; a tap on it reloads the chapter */
    public static final int TYPE_RELOAD = 2;
    public static final int TYPE_COMMENTS = 3;

    private final int type;
    private final String text;
    private final int showableIndex;
    private final int start;
    private float rawStartY;
    private float lineHeight;
    /**
     * Empty until setLayout, so getRawEndY equals getRawStartY for an item that has not been laid
     * out.
     */
    private int[] lineStarts = new int[0];

    public PageContentItem(int type, String text, int showableIndex, int start) {
        this.type = type;
        this.text = text;
        this.showableIndex = showableIndex;
        this.start = start;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    /** offset of this text in the whole paragraph */
    public int getStart() {
        return start;
    }

    /**
     * lineStarts are offsets into this item's text, not into the paragraph. The array is kept as
     * given.
     */
    public void setLayout(float rawStartY, float lineHeight, int[] lineStarts) {
        this.rawStartY = rawStartY;
        this.lineHeight = lineHeight;
        this.lineStarts = lineStarts;
    }

    public float getRawStartY() {
        return rawStartY;
    }

    public float getRawEndY() {
        // Example: start y 100, line height 30 and three line starts end at 190.
        return rawStartY + lineHeight * lineStarts.length;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public int[] getLineStarts() {
        return lineStarts;
    }
}
