/*
 * Splits the helper's current chapter into screen pages by measuring each paragraph line by line,
 * keeps only that chapter's pages with a current index, and draws the current page with its
 * header, marks and spoken range. Positions enter through openAt, which lays a chapter out only
 * when its index differs from chapterIndex, so setting chapterIndex to -1 forces a fresh layout. A
 * turn moves within the page list or lays out the adjacent chapter, then slides a bitmap snapshot
 * of the old page away. Touches turn pages, toggle the menu or, on a long press, select text that
 * the SelectionView bar then acts on.
 */
package com.pelverix.core.wdiget;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelverix.core.FontThemeRepository;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.model.FontTheme;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the current chapter out in pages with the helper's reader style (measured line breaking),
 * draws the current page with its notes, highlights and spoken sentence, turns pages on taps,
 * swipes and requests, and selects text on a long press.
 */
public class SimpleReaderView extends View {
    /**
     * Bar labels, matched by act; selectionActions is this array, or the single DELETE entry when
     * an existing mark is picked.
     */
    private static final String[] ACTIONS = {"复制", "笔记", "划线", "翻译", "分享"};
    private static final String DELETE = "删除";

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bgColor = Color.WHITE;
    private Drawable bgDrawable;

    private ChapterHelper helper;
    private ReaderEventListener eventListener;
    private ReaderStateListener stateListener;
    private MyTouchListener myTouchListener;
    private ImageView startHandle, endHandle;
    private SelectionView selectionView;

    /**
     * Pages of chapterIndex only; pageIndex points into this list and is set by openAt,
     * loadChapter and turn.
     */
    private List<PageInfo> pages = new ArrayList<>();
    private int pageIndex;
    /**
     * -1 means nothing is laid out, so the next openAt lays out the record's chapter even if it is
     * the one already shown.
     */
    private int chapterIndex = -1;
    /**
     * Set by reDraw and cleared on every page turn, since it belongs to the page it was set on.
     */
    private PageInfoPositionRecord ttsRange;
    /**
     * select sets at most one of these: a new sentence selection, or an existing note or highlight
     * offered for deletion; resetSelectView clears both.
     */
    private PageInfoPositionRecord selection;
    private PageInfoPositionRecord selectedMark;
    private String[] selectionActions;
    /**
     * Page being slid away, holding its snapshot bitmap; while it is non-null, turns neither take
     * a new snapshot nor start another slide.
     */
    private PageInfo outgoing;
    /**
     * Animated distance from 0 to the view width; turnDir 1 moves the snapshot left, -1 moves it
     * right.
     */
    private float outgoingOffset;
    private int turnDir;

    private float downX, downY;
    private boolean longPressed;
    /**
     * Posted on ACTION_DOWN for the long-press timeout and removed by a move past 20 px, ACTION_UP
     * or cancel; once it has run, longPressed makes the following ACTION_UP do nothing.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            select(downX, downY);
        }
    };

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setFakeBoldText(true);
    }

    public void setSelectView(ImageView start, ImageView end, SelectionView view) {
        startHandle = start;
        endHandle = end;
        selectionView = view;
    }

    public void setOnTextSelectedListener(ReaderEventListener listener) {
        eventListener = listener;
    }

    public void setUserActionListener(ReaderEventListener listener, ReaderStateListener stateListener) {
        this.eventListener = listener;
        this.stateListener = stateListener;
    }

    public MyTouchListener getMyTouchListener() {
        return myTouchListener;
    }

    public void setMyTouchListener(MyTouchListener myTouchListener) {
        this.myTouchListener = myTouchListener;
    }

    public ChapterHelper getHelper() {
        return helper;
    }

    public void setHelper(ChapterHelper helper) {
        this.helper = helper;
        // A new helper drops the old pages, and chapterIndex -1 makes the next openAt lay out
        // again.
        pages = new ArrayList<>();
        chapterIndex = -1;
    }

    public ReadRecord getCurrentReaderRecord() {
        return helper == null ? null : helper.getReadRecord();
    }

    public PageInfo getCurPageInfo() {
        // Null until a chapter has been laid out at a non-zero view size.
        return pages.isEmpty() ? null : pages.get(pageIndex);
    }

    /** Opens the page holding the helper's position. */
    public void loadCurPageInfoByFirst() {
        // openAt returns false before the view has a size; onSizeChanged opens the position later,
        // reporting through onPageRefreshed instead.
        if (openAt(helper.getReadRecord()) && stateListener != null) {
            stateListener.onLoadFinished(2);
        }
    }

    /** Lays the chapter out again (style change, new marks) at the current or jump position. */
    public void loadCurPageInfo(boolean notify) {
        // A jump position, when one is returned, replaces the helper's position before layout.
        PageInfoPositionRecord jump = ChapterHelper.takeJumpPosition();
        if (jump != null) {
            helper.setPositionRecord(jump);
        }
        // Forces layout even for the same chapter, so style and mark changes reach the line
        // breaks.
        chapterIndex = -1;
        if (openAt(helper.getReadRecord()) && stateListener != null) {
            stateListener.onLoadFinished(-1);
            if (notify) {
                stateListener.onPageRefreshed();
            }
        }
    }

    /** Turns to the next page for speech; draws and reports it only when visible is true. */
    public PageInfo loadNextPageInfoByTTSHelper(boolean visible) {
        // Null at the end of the book; with visible false there is no snapshot, slide, toast or
        // onPageChanged, but the helper still hears of the new page.
        return turn(1, visible) ? getCurPageInfo() : null;
    }

    public void updateReaderStyle(ReaderStyle style, boolean reload) {
        if (helper == null) {
            return;
        }
        // Paint sizes and colours are set by applyStyle, which runs only during layout, so with
        // reload false the new style shows after the next layout.
        helper.setReaderStyle(style);
        if (reload) {
            loadCurPageInfo(false);
        }
    }

    /** Marks the sentence being spoken. */
    public void reDraw(PageInfoPositionRecord range) {
        ttsRange = range;
        invalidate();
    }

    /**
     * onDraw then only fills bgColor until a helper is set and a position opened.
     */
    public void changeToNewBook() {
        helper = null;
        pages = new ArrayList<>();
        chapterIndex = -1;
        ttsRange = null;
        resetSelectView();
        invalidate();
    }

    public void resetSelectView() {
        selection = null;
        selectedMark = null;
        if (selectionView != null) {
            selectionView.clear();
        }
        if (startHandle != null) {
            // setSelectView sets both handles together, so checking one covers both.
            startHandle.setVisibility(GONE);
            endHandle.setVisibility(GONE);
        }
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        removeCallbacks(longPress);
        resetSelectView();
    }

    /**
     * Afterwards openAt returns false and touches fall to the superclass until setHelper is called
     * again.
     */
    public void destory() {
        removeCallbacks(longPress);
        helper = null;
        pages = new ArrayList<>();
        eventListener = null;
        stateListener = null;
        myTouchListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped; otherwise the helper's record is opened again with pages fitted
        // to the new size.
        if (helper != null && w > 0 && h > 0) {
            chapterIndex = -1;
            if (openAt(helper.getReadRecord()) && stateListener != null) {
                stateListener.onPageRefreshed();
            }
        }
    }

    private void applyStyle() {
        ReaderStyle s = helper.getReaderStyle();
        textPaint.setTextSize(s.getFontSize());
        // Title and header sizes follow the body size: body 40 gives a title of 52 and header text
        // of 22.
        titlePaint.setTextSize(s.getFontSize() * 1.3f);
        infoPaint.setTextSize(s.getFontSize() * 0.55f);
        FontTheme theme = FontThemeRepository.getTheme(s.getThemeId());
        // In night mode the theme's colour and background image are both ignored.
        bgColor = ReaderStyle.isNight() ? 0xFF101418 : theme.getBgColor();
        bgDrawable = !ReaderStyle.isNight() && theme.getBgRes() > 0 ? getResources().getDrawable(theme.getBgRes()) : null;
        // A channel sum below 384, an average under 128, counts as dark and picks the lighter text
        // colours; a grey of 200 per channel sums to 600 and gets the darker ones.
        boolean dark = Color.red(bgColor) + Color.green(bgColor) + Color.blue(bgColor) < 384;
        int textColor = dark ? 0xFF8A8F96 : 0xFF2B2B2B;
        textPaint.setColor(textColor);
        titlePaint.setColor(textColor);
        infoPaint.setColor(dark ? 0xFF5C6168 : 0xFF8C8C8C);
    }

    private boolean openAt(ReadRecord record) {
        if (helper == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int ci = record.getChapterIndex();
        // Only a chapter change triggers layout here; callers wanting a fresh layout set
        // chapterIndex to -1 first.
        if (ci != chapterIndex) {
            loadChapter(ci, false);
        }
        pageIndex = 0;
        // Scans from the end for the last page starting at or before the record's paragraph and
        // offset; page 0 is the fallback, and a record flagged to skip to the last page takes the
        // last page outright.
        for (int i = pages.size() - 1; i > 0; i--) {
            ReadRecord p = pages.get(i).getCurReadRecord();
            if (record.isSkinToLast() || p.getShowableIndex() < record.getShowableIndex()
                    || (p.getShowableIndex() == record.getShowableIndex() && p.getIndexOfShowable() <= record.getIndexOfShowable())) {
                pageIndex = i;
                break;
            }
        }
        // The skip-to-last flag is used once and cleared on the record itself.
        record.setSkinToLast(false);
        pageShown();
        return true;
    }

    private void loadChapter(int ci, boolean atLast) {
        // Listeners see loading true, then false, around a layout that runs synchronously on this
        // thread.
        if (stateListener != null) {
            stateListener.onLoadingStateChanged(true);
        }
        pages = layoutChapter(ci);
        chapterIndex = ci;
        // atLast is passed when turning backward into the previous chapter, so its last page is
        // shown.
        pageIndex = atLast ? pages.size() - 1 : 0;
        if (stateListener != null) {
            stateListener.onLoadingStateChanged(false);
        }
    }

    private List<PageInfo> layoutChapter(int ci) {
        applyStyle();
        ReaderStyle s = helper.getReaderStyle();
        int m = s.getMargin();
        float width = getWidth() - 2 * m;
        // Top and bottom each reserve the margin plus two header text heights; height 1920, margin
        // 40 and header 22 give top 84 and bottom 1836, so a 60 line height fits 29 lines.
        float top = m + infoPaint.getTextSize() * 2;
        float bottom = getHeight() - m - infoPaint.getTextSize() * 2;
        List<PageInfo> result = new ArrayList<>();
        ArrayList<PageContentItem> page = new ArrayList<>();
        float y = top;
        for (PageContentItem item : helper.getChapterItems(ci)) {
            TextPaint p = item.getType() == PageContentItem.TYPE_TITLE ? titlePaint : textPaint;
            float lh = p.getTextSize() * s.getLineSpacing();
            String t = item.getText();
            int pos = 0;
            while (pos < t.length()) {
                // A page is closed only when the next line would cross bottom and the page already
                // holds something, so every page gets at least one line.
                if (y + lh > bottom && !page.isEmpty()) {
                    result.add(newPage(ci, page, true));
                    page = new ArrayList<>();
                    y = top;
                }
                int sliceStart = pos;
                float sliceY = y;
                List<Integer> starts = new ArrayList<>();
                // The first line of a slice is taken even when it does not fit, which keeps the
                // loop moving when one line is taller than the free space.
                while (pos < t.length() && (y + lh <= bottom || starts.isEmpty())) {
                    // Line starts are relative to the slice's own text, which is how drawPage,
                    // span and select index them.
                    starts.add(pos - sliceStart);
                    // breakText counts the characters that fit in the text width; at least one is
                    // taken, so a width too narrow for one character still advances.
                    pos += Math.max(1, p.breakText(t, pos, t.length(), true, width, null));
                    y += lh;
                }
                int[] lineStarts = new int[starts.size()];
                for (int i = 0; i < lineStarts.length; i++) {
                    lineStarts[i] = starts.get(i);
                }
                // The slice keeps paragraph-relative offsets: a paragraph that continues at
                // character 120 on the next page gets start 0 + 120.
                PageContentItem slice = new PageContentItem(item.getType(), t.substring(sliceStart, pos), item.getShowableIndex(), item.getStart() + sliceStart);
                slice.setLayout(sliceY, lh, lineStarts);
                page.add(slice);
            }
            // Paragraph gap of 0.4 line heights, added to y, so it can also push the next
            // paragraph onto a new page.
            y += lh * 0.4f;
        }
        if (!page.isEmpty()) {
            // The last page gets full false; pages closed by overflow get true.
            result.add(newPage(ci, page, false));
        }
        return result;
    }

    private PageInfo newPage(int ci, ArrayList<PageContentItem> items, boolean full) {
        return new PageInfo(helper.getBook().getBookID(), ci, helper.getChapterId(ci), items, full);
    }

    private void pageShown() {
        // Tells the helper the shown page and whether it is the chapter's last, then drops any
        // selection, whose boxes belong to the previous page.
        helper.onPageShown(pages.get(pageIndex), pageIndex == pages.size() - 1);
        resetSelectView();
        invalidate();
    }

    /** Next (dir 1) or previous (-1) page, crossing chapters; false at either end of the book. */
    private boolean turn(int dir, boolean visible) {
        if (pages.isEmpty()) {
            return false;
        }
        PageInfo old = getCurPageInfo();
        // The old page is painted before pageIndex or the page list changes, while its header
        // still matches; a running slide skips this and keeps its own snapshot.
        if (visible && outgoing == null) {
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawPage(new Canvas(b), old);
            old.setBitmap(b);
        }
        // Moves within the chapter first; otherwise lays out the adjacent chapter, at its last
        // page when going back.
        if (dir > 0 && pageIndex < pages.size() - 1 || dir < 0 && pageIndex > 0) {
            pageIndex += dir;
        } else if (dir > 0 && chapterIndex < helper.getChapterSize() - 1 || dir < 0 && chapterIndex > 0) {
            loadChapter(chapterIndex + dir, dir < 0);
        } else {
            if (visible) {
                Toast.makeText(getContext(), dir > 0 ? "已经是最后一页" : "已经是第一页", Toast.LENGTH_SHORT).show();
            }
            // No turn happened, so the snapshot made above is released here.
            if (old.getBitmap() != null) {
                old.getBitmap().recycle();
                old.setBitmap(null);
            }
            return false;
        }
        ttsRange = null;
        pageShown();
        if (visible) {
            slide(old, dir);
            if (stateListener != null) {
                stateListener.onPageChanged();
            }
        }
        return true;
    }

    /** The page left behind, drawn into its bitmap before the turn, slides off the screen. */
    private void slide(PageInfo old, int dir) {
        // With a slide already running, the new page just appears without its own animation.
        if (outgoing != null) {
            return;
        }
        outgoing = old;
        turnDir = dir;
        ValueAnimator anim = ValueAnimator.ofFloat(0, getWidth());
        anim.setDuration(250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                outgoingOffset = (Float) a.getAnimatedValue();
                // At the last frame the snapshot is recycled and cleared, ending the slide.
                if (a.getAnimatedFraction() >= 1f && outgoing != null) {
                    outgoing.getBitmap().recycle();
                    outgoing.setBitmap(null);
                    outgoing = null;
                }
                invalidate();
            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PageInfo page = getCurPageInfo();
        if (page == null) {
            canvas.drawColor(bgColor);
            return;
        }
        drawPage(canvas, page);
        if (outgoing != null && outgoing.getBitmap() != null) {
            // The snapshot is drawn over the new page, shifted by -turnDir times the progress, so
            // forward turns move it off to the left and backward turns to the right.
            canvas.drawBitmap(outgoing.getBitmap(), -turnDir * outgoingOffset, 0, null);
        }
    }

    private void drawPage(Canvas canvas, PageInfo page) {
        if (bgDrawable != null) {
            bgDrawable.setBounds(0, 0, getWidth(), getHeight());
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(bgColor);
        }
        int m = helper.getReaderStyle().getMargin();
        int ci = page.getCurReadRecord().getChapterIndex();
        float infoY = m + infoPaint.getTextSize();
        // Position of the page in the chapter's laid-out list plus one, over that list's size.
        String number = (pages.indexOf(page) + 1) + "/" + pages.size();
        float numberWidth = infoPaint.measureText(number);
        // The title gets the width left after both side margins, a one-margin gap and the page
        // number, and is cut with an ellipsis at its end.
        CharSequence title = TextUtils.ellipsize(helper.getChapterTitle(ci), infoPaint, getWidth() - 3 * m - numberWidth, TextUtils.TruncateAt.END);
        canvas.drawText(title, 0, title.length(), m, infoY, infoPaint);
        canvas.drawText(number, getWidth() - m - numberWidth, infoY, infoPaint);
        // Notes and highlights for this book and chapter; each is tested against every line.
        List<PageInfoPositionRecord> marks = ChapterHelper.getRecords(helper.getBook().getBookID(), ci);
        for (PageContentItem item : page.getContentList()) {
            TextPaint p = item.getType() == PageContentItem.TYPE_TITLE ? titlePaint : textPaint;
            int[] ls = item.getLineStarts();
            String t = item.getText();
            for (int i = 0; i < ls.length; i++) {
                int end = i + 1 < ls.length ? ls[i + 1] : t.length();
                float top = item.getRawStartY() + i * item.getLineHeight();
                // Baseline one text size below the line top.
                float base = top + p.getTextSize();
                for (PageInfoPositionRecord r : marks) {
                    // Action type 1 is drawn as an underline in its own colour, other types as a
                    // box over the full line height.
                    markPaint.setColor(r.getActionType() == 1 ? 0xFFE0A030 : 0x66FFD54F);
                    mark(canvas, p, item, ls[i], end, top, base, r, r.getActionType() == 1);
                }
                if (ttsRange != null) {
                    markPaint.setColor(0x553F88FF);
                    mark(canvas, p, item, ls[i], end, top, base, ttsRange, false);
                }
                // Text goes last so marks and the spoken range stay behind the glyphs.
                canvas.drawText(t, ls[i], end, m, base, p);
            }
        }
    }

    /** Start and end x of the record's part of a line, or null when they do not meet. */
    private float[] span(TextPaint p, PageContentItem item, int lineStart, int lineEnd, PageInfoPositionRecord r) {
        int k = item.getShowableIndex();
        // Records whose paragraph range leaves out this slice's paragraph give nothing.
        if (k < r.getPageStartShowableIndex() || k > r.getEndShowableIndex()) {
            return null;
        }
        // Record offsets are paragraph-relative, so subtracting the slice start makes them
        // slice-relative; paragraphs strictly inside the range use the whole slice.
        int from = k == r.getPageStartShowableIndex() ? r.getPageStartIndexOfShowable() - item.getStart() : 0;
        int to = k == r.getEndShowableIndex() ? r.getEndIndexOfShowable() - item.getStart() : Integer.MAX_VALUE;
        // Clipped to the line: slice start 100, a record start of 130 in this paragraph and a line
        // [20, 45) give from 30 and to 45.
        from = Math.max(from, lineStart);
        to = Math.min(to, lineEnd);
        if (from >= to) {
            return null;
        }
        float m = helper.getReaderStyle().getMargin();
        String t = item.getText();
        // Each x measures the line's text from its start up to the offset, shifted right by the
        // margin.
        return new float[]{m + p.measureText(t, lineStart, from), m + p.measureText(t, lineStart, to)};
    }

    private void mark(Canvas canvas, TextPaint p, PageContentItem item, int lineStart, int lineEnd, float top, float base, PageInfoPositionRecord r, boolean underline) {
        float[] x = span(p, item, lineStart, lineEnd, r);
        if (x == null) {
            return;
        }
        if (underline) {
            // A 3-pixel band starting 4 pixels below the baseline.
            canvas.drawRect(x[0], base + 4, x[1], base + 7, markPaint);
        } else {
            canvas.drawRect(x[0], top, x[1], top + item.getLineHeight(), markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (helper == null) {
            return super.onTouchEvent(e);
        }
        // A custom touch listener is asked first; returning true consumes the event.
        if (myTouchListener != null && myTouchListener.onMyTouch(e)) {
            return true;
        }
        // While a selection or mark is shown every event is consumed; the ACTION_UP ending the
        // long press itself is skipped so the bar stays, and the next ACTION_UP runs the action
        // under it, if any, then dismisses.
        if (selection != null || selectedMark != null) {
            if (e.getAction() == MotionEvent.ACTION_UP && longPressed) {
                longPressed = false;
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                int i = selectionView == null ? -1 : selectionView.actionAt(e.getX(), e.getY());
                if (i >= 0) {
                    act(selectionActions[i]);
                }
                resetSelectView();
            }
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than 20 px on either axis cancels the pending long press.
                if (Math.abs(e.getX() - downX) > 20 || Math.abs(e.getY() - downY) > 20) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (longPressed) {
                    longPressed = false;
                    break;
                }
                float dx = e.getX() - downX;
                // A horizontal swipe over one eighth of the width, 135 px on a 1080-wide view,
                // turns pages, leftward to the next; shorter moves are taps: right third forward,
                // left third back, middle toggles the menu.
                if (Math.abs(dx) > getWidth() / 8f) {
                    turn(dx < 0 ? 1 : -1, true);
                } else if (e.getX() > getWidth() * 2 / 3f) {
                    turn(1, true);
                } else if (e.getX() < getWidth() / 3f) {
                    turn(-1, true);
                } else if (eventListener != null) {
                    eventListener.onToggleMenu();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
        return true;
    }

    /** Selects the note/highlight under the point, else the sentence under it within its paragraph part. */
    private void select(float x, float y) {
        PageInfo page = getCurPageInfo();
        if (page == null || selectionView == null) {
            return;
        }
        for (PageContentItem item : page.getContentList()) {
            // Only text paragraphs are hit-tested, and y must fall within the slice's laid-out
            // lines.
            if (item.getType() != PageContentItem.TYPE_TEXT || y < item.getRawStartY() || y >= item.getRawEndY()) {
                continue;
            }
            int[] ls = item.getLineStarts();
            String t = item.getText();
            int line = (int) ((y - item.getRawStartY()) / item.getLineHeight());
            int lineEnd = line + 1 < ls.length ? ls[line + 1] : t.length();
            // breakText counts the characters fitting between the margin and x, giving the
            // character under the finger, clamped to the line's last character.
            int at = Math.min(lineEnd - 1, ls[line] + textPaint.breakText(t, ls[line], lineEnd, true, x - helper.getReaderStyle().getMargin(), null));
            int ci = page.getCurReadRecord().getChapterIndex();
            for (PageInfoPositionRecord r : ChapterHelper.getRecords(helper.getBook().getBookID(), ci)) {
                // An existing record covering that character wins, and only the delete action is
                // offered.
                if (span(textPaint, item, at, at + 1, r) != null) {
                    selectedMark = r;
                    showSelection(page, r, new String[]{DELETE});
                    return;
                }
            }
            int from = at;
            // Walks back to just after the previous sentence-ending mark in the string, or to the
            // slice start.
            while (from > 0 && "。！？!?；;…".indexOf(t.charAt(from - 1)) < 0) {
                from--;
            }
            // Leading ideographic spaces are left out of the selection.
            while (from < at && t.charAt(from) == '\u3000') {
                from++;
            }
            int to = at;
            // Walks forward to the next sentence-ending mark and includes it; with none, the
            // selection runs to the end of this page's slice.
            while (to < t.length() && "。！？!?；;…".indexOf(t.charAt(to)) < 0) {
                to++;
            }
            to = Math.min(t.length(), to + 1);
            // The range is stored paragraph-relative by adding the slice start.
            PageInfoPositionRecord r = new PageInfoPositionRecord();
            r.setChapterIndex(ci);
            r.setPageStartShowableIndex(item.getShowableIndex());
            r.setPageStartIndexOfShowable(item.getStart() + from);
            r.setEndShowableIndex(item.getShowableIndex());
            r.setEndIndexOfShowable(item.getStart() + to);
            r.setContent(t.substring(from, to));
            selection = r;
            showSelection(page, r, ACTIONS);
            return;
        }
    }

    private void showSelection(PageInfo page, PageInfoPositionRecord r, String[] actions) {
        List<RectF> boxes = new ArrayList<>();
        for (PageContentItem item : page.getContentList()) {
            TextPaint p = item.getType() == PageContentItem.TYPE_TITLE ? titlePaint : textPaint;
            int[] ls = item.getLineStarts();
            for (int i = 0; i < ls.length; i++) {
                // One box for each line the record meets, across every slice on the page.
                float[] x = span(p, item, ls[i], i + 1 < ls.length ? ls[i + 1] : item.getText().length(), r);
                if (x != null) {
                    float top = item.getRawStartY() + i * item.getLineHeight();
                    boxes.add(new RectF(x[0], top, x[1], top + item.getLineHeight()));
                }
            }
        }
        // A record with nothing on this page is dropped instead of shown.
        if (boxes.isEmpty()) {
            resetSelectView();
            return;
        }
        selectionActions = actions;
        // Bar labels are 1.4 times the header text size.
        selectionView.show(boxes, actions, infoPaint.getTextSize() * 1.4f);
        if (startHandle != null) {
            RectF first = boxes.get(0);
            RectF last = boxes.get(boxes.size() - 1);
            // Handles sit below the first box's left edge and the last box's right edge, centred
            // on those edges.
            startHandle.setX(first.left - startHandle.getWidth() / 2f);
            startHandle.setY(first.bottom);
            endHandle.setX(last.right - endHandle.getWidth() / 2f);
            endHandle.setY(last.bottom);
            startHandle.setVisibility(VISIBLE);
            endHandle.setVisibility(VISIBLE);
        }
    }

    private void act(String action) {
        if (eventListener == null) {
            return;
        }
        // DELETE is offered only after selectedMark was set, so it acts on that record rather than
        // on a sentence.
        if (DELETE.equals(action)) {
            eventListener.onDeleteRecord(selectedMark);
            return;
        }
        String text = selection.getContent();
        // The copy label writes the text to the system clipboard before reporting it; the note and
        // highlight labels also pass the selection record for its position.
        if ("复制".equals(action)) {
            ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
            eventListener.onCopyText(text);
        } else if ("笔记".equals(action)) {
            eventListener.onAddNote(text, selection);
        } else if ("划线".equals(action)) {
            eventListener.onHighLight(text, selection);
        } else if ("翻译".equals(action)) {
            eventListener.onTranslate(text);
        } else if ("分享".equals(action)) {
            eventListener.onShareClick(text);
        }
    }
}
