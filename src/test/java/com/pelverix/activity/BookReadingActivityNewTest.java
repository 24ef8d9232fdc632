package com.pelverix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ScreenUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.iflytek.cloud.InitListener;
import com.pelverix.R;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.core.FontThemeRepository;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao;
import com.pelverix.db.DbHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.CommentCountTask;
import com.pelverix.task.NotesEmailTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.qq.e.ads.banner.BannerView;

import recycler.ReadNoteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.api.ApiServerBase;
import app.api.ReaderWebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's jobs on a downloaded book of the server's (seed.json): its chapter texts are on the device; and on imported books. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookReadingActivityNewTest extends ApiServerBase {
    /**
     * Book b1001 from the seed has three chapters. One text file is written for each.
     */
    private static final String BOOK_ID = "b1001";
    private static final int CHAPTERS = 3;
    private Book book;
    private ActivityController<BookReadingActivityNew> controller;

    /** The state a download leaves: the book on the shelf, the texts saved; the reader asks the server for the chapter list. */
    @Before
    public void downloadBook() throws Exception {
        // Reader style and ChapterHelper are static. They are reset here so nothing from an
        // earlier test shapes the layout.
        ReaderStyle.setNight(false);
        BookReadingActivityNew.setReaderStyle(new ReaderStyle());
        ChapterHelper.releaseAll();
        // bookFrom 1 marks the server's downloaded book. The imported books below use 2.
        book = GsonUtil.getGson().fromJson("{\"bookID\":\"" + BOOK_ID + "\",\"bookTitle\":\"青山行记\",\"bookFrom\":1}", Book.class);
        new BookDao().saveBook(book);
        for (int c = 0; c < CHAPTERS; c++) {
            StringBuilder text = new StringBuilder();
            // Each chapter has 24 numbered paragraphs, so assertions can find a place by its
            // label, e.g. 第1章第1段.
            for (int p = 0; p < 24; p++) {
                text.append("第").append(c + 1).append("章第").append(p + 1).append("段。少年走出青山，看见远方的河流。\n");
            }
            Files.write(chapterFile(c).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Where the download keeps the text of the book's chapter with this index (server ids b1001c1...). */
    private static File chapterFile(int index) {
        // Index 0 maps to chapter id b1001c1, index 2 to b1001c3.
        return new File(PathUtil.getChapterFilePath(BOOK_ID, BOOK_ID + "c" + (index + 1)));
    }

    @After
    public void close() {
        if (controller != null) {
            // The activity is torn down after every test, and open() reassigns controller. So only
            // the last opened reader is closed here.
            controller.pause().stop().destroy();
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This polls up to 100 times, 50 ms apart, which is about 5 s. The main looper is idled
        // each time so posted work runs while background threads run in real time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If the condition never holds, the test fails.
        assertTrue(done.getAsBoolean());
    }

    private BookReadingActivityNew open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(BookReadingActivityNew.class, intent).setup();
        final BookReadingActivityNew a = controller.get();
        // A page alone is not enough. The loading indicator must also be gone before the reader
        // counts as open.
        idleUntil(() -> reader(a).getCurPageInfo() != null && a.findViewById(R.id.act_book_reading_progress_loading).getVisibility() == View.GONE);
        return a;
    }

    private static SimpleReaderView reader(Activity a) {
        return a.findViewById(R.id.act_book_reading_layout);
    }

    private static PageInfo page(Activity a) {
        return reader(a).getCurPageInfo();
    }

    /** A touch at a point of the reader view, given in its own coordinates. */
    private static void touch(Activity a, int action, float x, float y) {
        int[] at = new int[2];
        // dispatchTouchEvent takes window coordinates, so the reader view's offset in the window
        // is added.
        reader(a).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger tap at a fraction of the reader's width, half way down; the page slide then ends. */
    private static void tap(Activity a, float xFraction) {
        float x = reader(a).getWidth() * xFraction, y = reader(a).getHeight() / 2f;
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
        // 400 ms of main-looper time lets the page slide finish before the caller reads page().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Holds a finger on the first text line of the page: the sentence under it is selected. */
    private static void longPressText(Activity a) {
        PageContentItem line = null;
        // The first TYPE_TEXT item is taken, so a chapter title on the page is skipped. A page
        // without text lines gives a null line here.
        for (PageContentItem item : page(a).getContentList()) {
            if (line == null && item.getType() == PageContentItem.TYPE_TEXT) {
                line = item;
            }
        }
        float x = reader(a).getWidth() / 2f, y = line.getRawStartY() + line.getLineHeight() / 2;
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        // The finger is held 100 ms past the long-press timeout so that the long press fires
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(a, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the selection bar's action with this index. */
    private static void tapAction(Activity a, int index) {
        SelectionView bar = a.findViewById(R.id.act_read_sel_canvas_sv);
        // The bar is scanned in 4-px steps for a point showing this action. Actions are found by
        // index, not by position.
        for (int y = 0; y < bar.getHeight(); y += 4) {
            for (int x = 0; x < bar.getWidth(); x += 4) {
                if (bar.actionAt(x, y) == index) {
                    touch(a, MotionEvent.ACTION_DOWN, x, y);
                    touch(a, MotionEvent.ACTION_UP, x, y);
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no action " + index + " on the selection bar");
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener is set. So this also checks the
        // view is wired.
        assertTrue(root.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result of the screen the reader started for a result back to the reader. */
    private static void returnResult(BookReadingActivityNew reader, Activity from) {
        ShadowActivity child = shadowOf(from);
        // Only an OK result is passed on. getNextStartedActivityForResult supplies the request so
        // the reader matches the request code.
        assertEquals(Activity.RESULT_OK, child.getResultCode());
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, child.getResultCode(), child.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static int pixel(Activity a) {
        Bitmap b = Bitmap.createBitmap(reader(a).getWidth(), reader(a).getHeight(), Bitmap.Config.ARGB_8888);
        reader(a).draw(new Canvas(b));
        // Pixel (2,2) is in the corner, clear of the text, so it shows the page background.
        return b.getPixel(2, 2);
    }

    @Test
    public void aTapOnTheShelfOpensTheBookAtTheStartOfItsText() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView shelf = main.get().findViewById(R.id.fragment_book_shelf_list);
        // The shelf fills asynchronously. Item 0 is the book's title.
        idleUntil(() -> shelf.getAdapter().getCount() > 0);
        assertEquals("青山行记", shelf.getAdapter().getItem(0));
        shelf.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), intent.getComponent().getClassName());

        BookReadingActivityNew a = open(intent);
        String text = page(a).getContentTextContainsImgTag();
        // The first page starts with the chapter title 出山, then a paragraph indented by two
        // ideographic spaces.
        assertTrue(text, text.startsWith("出山\n\u3000\u3000第1章第1段。"));
        assertEquals(0, page(a).getCurReadRecord().getChapterIndex());
        assertTrue(page(a).isFull());
        main.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheRightThirdTurnsToTheNextPageAndTheLeftThirdBack() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        PageInfo first = page(a);
        tap(a, 0.9f);
        PageInfo second = page(a);
        assertNotEquals(first, second);
        PageInfoPositionRecord end = first.getCurPPR();
        ReadRecord next = second.getCurReadRecord();
        // The next page starts either inside the paragraph where the first page ended, at the same
        // offset, or at offset 0 of the following paragraph.
        assertTrue(next.getShowableIndex() == end.getEndShowableIndex() && next.getIndexOfShowable() == end.getEndIndexOfShowable()
                || next.getShowableIndex() == end.getEndShowableIndex() + 1 && next.getIndexOfShowable() == 0);
        tap(a, 0.1f);
        // A backward tap returns to exactly the first page's record.
        assertEquals(first.getCurReadRecord().toStr(), page(a).getCurReadRecord().toStr());
    }

    @Test
    public void aMiddleTapShowsTheMenuAndATapOnItHidesIt() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        View menu = a.findViewById(R.id.layout_reader_bottom_menu_root);
        String before = page(a).getCurReadRecord().toStr();
        tap(a, 0.5f);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(ScreenUtil.getStatusBarHeight(a) > 0);
        // The menu's top margin equals the status bar height.
        assertEquals("the menu clears the status bar", ScreenUtil.getStatusBarHeight(a), ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).topMargin);
        assertEquals("青山行记", ((TextView) a.findViewById(R.id.layout_reader_bottom_menu_title)).getText().toString());
        tap(a, 0.5f);
        assertEquals(View.GONE, menu.getVisibility());
        // Showing and hiding the menu never moves the reading position.
        assertEquals(before, page(a).getCurReadRecord().toStr());
    }

    @Test
    public void aLargerFontLaysThePagesOutAgainFromTheSamePlace() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // The test turns one page first, so the re-layout starts from a place inside the chapter,
        // not from its start.
        tap(a, 0.9f);
        ReadRecord at = page(a).getCurReadRecord();
        int chars = chars(page(a));
        click(a, R.id.layout_reader_bottom_menu_options);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reader_style_root).getVisibility());
        click(a, R.id.layout_reader_style_font_size_plus);
        // One plus step raises the size by FONT_SIZE_STEP over a fresh style's size.
        assertEquals(new ReaderStyle().getFontSize() + ReaderStyle.FONT_SIZE_STEP, BookReadingActivityNew.getReaderStyle().getFontSize());
        PageInfo now = page(a);
        assertTrue(chars(now) < chars);
        assertEquals(at.getChapterIndex(), now.getCurReadRecord().getChapterIndex());
        // The new page starts at or before the old place and ends after it, so the old place is
        // still shown.
        assertTrue(pos(now.getCurReadRecord().getShowableIndex(), now.getCurReadRecord().getIndexOfShowable()) <= pos(at.getShowableIndex(), at.getIndexOfShowable()));
        assertTrue(pos(now.getCurPPR().getEndShowableIndex(), now.getCurPPR().getEndIndexOfShowable()) > pos(at.getShowableIndex(), at.getIndexOfShowable()));
    }

    private static int chars(PageInfo p) {
        int n = 0;
        for (PageContentItem item : p.getContentList()) {
            n += item.getText().length();
        }
        return n;
    }

    private static int pos(int showable, int index) {
        // This orders a position as paragraph first, then offset, e.g. (3, 25) → 30025. It holds
        // only while offsets stay below 10000.
        return showable * 10000 + index;
    }

    @Test
    public void nightModeDarkensThePageAndAThemeGivesItsColour() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // A fresh style draws theme 1's background.
        assertEquals(FontThemeRepository.getTheme("1").getBgColor(), pixel(a));
        click(a, R.id.layout_reader_bottom_menu_night);
        assertTrue(ReaderStyle.isNight());
        assertEquals(0xFF101418, pixel(a));
        click(a, R.id.layout_reader_bottom_menu_options);
        GridView themes = a.findViewById(R.id.layout_reader_style_font_theme_lv);
        // Grid position 2 is theme 3. Picking a theme also leaves night mode.
        themes.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(ReaderStyle.isNight());
        assertEquals("3", BookReadingActivityNew.getReaderStyle().getThemeId());
        assertEquals(FontThemeRepository.getTheme("3").getBgColor(), pixel(a));
    }

    @Test
    public void aHighlightIsMarkedFoundUnderTheFingerAgainAndDeleted() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        longPressText(a);
        // Action 2 on the selection bar stores a highlight record with action type 2. Action 0 on
        // the marked text deletes it.
        tapAction(a, 2);
        List<PageInfoPositionRecord> marks = ChapterHelper.getRecords(BOOK_ID, 0);
        assertEquals(1, marks.size());
        assertEquals(2, marks.get(0).getActionType());
        // The middle of the first line falls in this sentence, so the leading 第1章第1段。 is not
        // selected.
        assertEquals("少年走出青山，看见远方的河流。", marks.get(0).getContent());
        longPressText(a);
        tapAction(a, 0);
        assertTrue(ChapterHelper.getRecords(BOOK_ID, 0).isEmpty());
    }

    @Test
    public void aHighlightIsStillMarkedWhenTheBookIsOpenedAgain() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        longPressText(a);
        tapAction(a, 2);
        // The first reader is closed before reopening, so the marks must come from storage.
        controller.pause().stop().destroy();

        open(BookReadingActivityNew.buildIntent(null, book));
        List<PageInfoPositionRecord> marks = ChapterHelper.getRecords(BOOK_ID, 0);
        assertEquals(1, marks.size());
        assertEquals("少年走出青山，看见远方的河流。", marks.get(0).getContent());
    }

    @Test
    public void aNoteIsSavedAndTheDirectoryLeadsBackToIt() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // The note is taken on the second page, so a jump back to it differs from opening at the
        // start.
        tap(a, 0.9f);
        String notePage = page(a).getCurReadRecord().toStr();
        longPressText(a);
        tapAction(a, 1);
        // peek leaves the request in place for returnResult to take.
        BookNoteAddActivity form = Robolectric.buildActivity(BookNoteAddActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) form.findViewById(R.id.act_book_form_input)).setText("河流的比喻");
        click(form, R.id.act_book_form_btn);
        returnResult(a, form);
        assertEquals(notePage, page(a).getCurReadRecord().toStr());

        tap(a, 0.9f);
        // Two turns move away from the note's page, so the jump back must really move.
        tap(a, 0.9f);
        click(a, R.id.layout_reader_bottom_menu_dir);
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        ListView rows = dir.findViewById(R.id.act_book_list_lv);
        // The directory lists one row per chapter, then the note's row, prefixed 笔记：.
        assertEquals(CHAPTERS + 1, rows.getAdapter().getCount());
        assertTrue(String.valueOf(rows.getAdapter().getItem(CHAPTERS)).startsWith("笔记："));
        rows.performItemClick(null, CHAPTERS, CHAPTERS);
        returnResult(a, dir);
        idleUntil(() -> notePage.equals(page(a).getCurReadRecord().toStr()));
    }

    @Test
    public void aBookmarkFromTheMenuIsListedInTheDirectoryAndLeadsBack() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        tap(a, 0.9f);
        String marked = page(a).getCurReadRecord().toStr();
        click(a, R.id.layout_reader_bottom_menu_more_iv);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.popup_book_reading_menu_market_tv);
        idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Turning back makes the bookmark's page differ from the current one.
        tap(a, 0.1f);

        click(a, R.id.layout_reader_bottom_menu_dir);
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        ListView rows = dir.findViewById(R.id.act_book_list_lv);
        assertEquals(CHAPTERS + 1, rows.getAdapter().getCount());
        rows.performItemClick(null, CHAPTERS, CHAPTERS);
        returnResult(a, dir);
        idleUntil(() -> marked.equals(page(a).getCurReadRecord().toStr()));
    }

    /** The book, opened for the first time and not on the shelf, is put there on leaving the reader; the open main screen shows it. */
    @Test
    public void aBookAddedToTheShelfFromTheReaderShowsOnTheShelf() throws Exception {
        // The database is closed, then deleted, and the static last-opened id is cleared. The book
        // then counts as opened for the first time and not on the shelf.
        DbHelper.closeDatabase();
        RuntimeEnvironment.getApplication().deleteDatabase("ireader.db");
        Field lastOpened = BookOpenInitTask.class.getDeclaredField("lastOpenedBookId");
        lastOpened.setAccessible(true);
        lastOpened.set(null, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView shelf = main.get().findViewById(R.id.fragment_book_shelf_list);
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        assertEquals(0, shelf.getAdapter().getCount());
        // Back asks whether to shelve the book. Only the dialog with this text is confirmed.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.dialog_content);
            if (content != null && "喜欢本书就放入书架吧！".contentEquals(content.getText())) d.findViewById(R.id.dialog_ok).performClick();
        }
        idleUntil(() -> shelf.getAdapter().getCount() == 1);
        assertEquals("青山行记", shelf.getAdapter().getItem(0));
        main.pause().stop().destroy();
    }

    /** The application starts the audio service (Robolectric leaves creating it to the test); the reader's speech plays it. */
    @Test
    public void speakingShowsTheMainScreensListeningEntranceWhichOpensThePlayer() throws Exception {
        Intent started;
        // The application queues several services at start. This skips to the audio one.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!AudioPlayService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class, started).create();
        // Main is paused here and resumed after playback starts, so resuming refreshes the
        // listening entrance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        View entrance = main.get().findViewById(R.id.act_tabhost_audio_entrance);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // The middle tap opens the menu that holds the speech button.
        tap(a, 0.5f);
        click(a, R.id.layout_reader_bottom_menu_yunyin);
        idleUntil(() -> AudioPlayService.getPlayer().isPlaying());
        main.resume();
        assertEquals(View.VISIBLE, entrance.getVisibility());
        entrance.performClick();
        Intent player = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("青山行记", ((TextView) Robolectric.buildActivity(AudioPlayActivity.class, player).setup().get().findViewById(R.id.layout_page_text)).getText().toString());
        main.pause().stop().destroy();
        service.destroy();
    }

    /** The speech engine answers that it failed to start after the reader had let go of its speech helper: the failure is told, the reader stays open. */
    @Test
    public void aSpeechEngineFailingToStartWithoutAHelperIsToldAndTheReaderStays() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // The listener is built with a null queue, which stands for the speech helper already let
        // go.
        Constructor<?> listener = Class.forName(BookReadingActivityNew.class.getName() + "$TtsInitListener").getDeclaredConstructor(LinkedBlockingQueue.class, BookReadingActivityNew.class);
        listener.setAccessible(true);
        ((InitListener) listener.newInstance(null, a)).onInit(20001);
        ShadowLooper.idleMainLooper();
        // The error code given to onInit is shown in the toast.
        assertEquals("初始化失败，ErrorCode=20001", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** Adverts are on for a reader without VIP; coming back to the reader loads their setting again and keeps the one banner. */
    @Test
    public void comingBackToTheReaderKeepsASingleAdvertBanner() throws Exception {
        // A logged-in reader without VIP gets adverts. Phone-state and storage permissions are
        // granted for the banner.
        UserManager.setUser(new ReaderWebApi().login("reader", "read123", "youloft", null, "test"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        ViewGroup group = a.findViewById(R.id.act_book_reading_gdt_banner_group);
        idleUntil(() -> banners(group) == 1);
        Field requesting = BookReadingActivityNew.class.getDeclaredField("advertRequesting");
        requesting.setAccessible(true);
        // Pausing and resuming makes the reader load the advert setting again. The count is taken
        // only after that request is done.
        controller.pause().resume();
        idleUntil(() -> {
            try {
                return !requesting.getBoolean(a);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Exactly one banner stays after the reload.
        assertEquals(1, banners(group));
    }

    private static int banners(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof BannerView) n++;
        }
        return n;
    }

    /** A note on a selection that begins the page and a mark from the menu on that page: both stay, and the export writes each one's chapter, original text and remark. */
    @Test
    public void aSelectionNoteAndAMenuMarkOnOnePageBothExportWithChapterTextAndRemark() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        tap(a, 0.9f);
        // The note is taken on the second page. It precedes the menu mark on the same page.
        addNote(a, "河流的比喻");
        String pageText = page(a).getContentTextContainsImgTag();
        click(a, R.id.layout_reader_bottom_menu_more_iv);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.popup_book_reading_menu_market_tv);
        idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        List<ReadNoteItem> notes = new ArrayList<>();
        for (PageInfoPositionRecord r : new PageInfoPositionRecordDao().getRecords(BOOK_ID)) notes.add(new ReadNoteItem(r));
        assertEquals(2, notes.size());
        NotesEmailTask export = new NotesEmailTask(a, notes);
        export.execute();
        // The export runs asynchronously. getNoteBody stays null until it has finished.
        idleUntil(() -> export.getNoteBody() != null);
        String title = reader(a).getHelper().getChapterInfos().get(0).getTitle();
        // A note entry is the chapter title, the selected text and the remark, each on its own
        // line.
        assertTrue(export.getNoteBody(), export.getNoteBody().contains(title + "\n原文:河流。\n笔记:河流的比喻\n"));
        // The menu mark holds the whole page text and an empty remark.
        assertTrue(export.getNoteBody(), export.getNoteBody().contains(title + "\n原文:" + pageText + "\n笔记:\n"));
        // No field is written as the text "null".
        assertFalse(export.getNoteBody(), export.getNoteBody().contains("null"));
    }

    private static void addNote(BookReadingActivityNew a, String remark) {
        longPressText(a);
        tapAction(a, 1);
        BookNoteAddActivity form = Robolectric.buildActivity(BookNoteAddActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) form.findViewById(R.id.act_book_form_input)).setText(remark);
        click(form, R.id.act_book_form_btn);
        returnResult(a, form);
    }

    @Test
    public void theDirectoryListsTheChaptersUnderTheServersTitlesAndOpensThePickedOne() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        click(a, R.id.layout_reader_bottom_menu_dir);
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        ListView rows = dir.findViewById(R.id.act_book_list_lv);
        assertEquals(CHAPTERS, rows.getAdapter().getCount());
        // The directory shows the server's chapter titles, not lines from the files on the device.
        assertEquals("the server's titles", "夜雨", rows.getAdapter().getItem(2));
        rows.performItemClick(null, 2, 2);
        returnResult(a, dir);
        idleUntil(() -> page(a).getCurReadRecord().getChapterIndex() == 2);
        assertTrue(page(a).getContentTextContainsImgTag().startsWith("夜雨\n\u3000\u3000第3章第1段。"));
    }

    @Test
    public void theReadingPositionIsSavedAndTheBookReopensThere() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // After three turns the saved record is well inside chapter 1.
        for (int i = 0; i < 3; i++) {
            tap(a, 0.9f);
        }
        String at = page(a).getCurReadRecord().toStr();
        controller.pause().stop().destroy();

        a = open(BookReadingActivityNew.buildIntent(null, book));
        assertEquals(at, page(a).getCurReadRecord().toStr());
    }

    @Test
    public void draggingTheProgressBarOpensThePageAtThatShareOfTheChapter() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        tap(a, 0.5f);
        SeekBar bar = a.findViewById(R.id.layout_reader_progress_seekbar_day);
        // A drag is imitated: the bar is set and the change reported as from the user. The jump
        // happens on stop-tracking.
        bar.setProgress(50);
        a.onProgressChanged(bar, 50, true);
        a.onStopTrackingTouch(bar);
        int total = 0;
        for (PageContentItem item : reader(a).getHelper().getChapterItems(0)) {
            total += item.getText().length();
        }
        int shown = 0;
        // The characters of chapter 0 before the current position are counted, so the chapter's
        // midpoint must fall on the shown page. E.g. with a total of 1000, 500 lies between shown
        // and shown + page chars.
        for (PageContentItem item : reader(a).getHelper().getChapterItems(0)) {
            if (item.getShowableIndex() < page(a).getCurReadRecord().getShowableIndex()) {
                shown += item.getText().length();
            }
        }
        shown += page(a).getCurReadRecord().getIndexOfShowable();
        assertTrue(shown <= total / 2 && shown + chars(page(a)) >= total / 2);
        assertEquals(0, page(a).getCurReadRecord().getChapterIndex());
    }

    /** Paging forward through the whole book shows every paragraph once, in order, chapter after chapter, and stops at the end. */
    @Test
    public void pagesCoverEachChapterWithoutLossOrOverlapAndStopAtTheEndOfTheBook() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        ChapterHelper helper = reader(a).getHelper();
        Map<String, StringBuilder> shown = new HashMap<>();
        int lastChapter = 0;
        // The loop is capped at 500 turns. It breaks when a forward tap leaves the same PageInfo
        // object in place, which is the book's end.
        for (int turns = 0; turns < 500; turns++) {
            PageInfo p = page(a);
            int ci = p.getCurReadRecord().getChapterIndex();
            // Chapters only advance, one at a time.
            assertTrue(ci == lastChapter || ci == lastChapter + 1);
            lastChapter = ci;
            for (PageContentItem item : p.getContentList()) {
                // Keys are chapter/paragraph. Each piece must start where the text collected for
                // that paragraph ends, so there is no gap or overlap.
                StringBuilder sb = shown.computeIfAbsent(ci + "/" + item.getShowableIndex(), k -> new StringBuilder());
                assertEquals("part of " + ci + "/" + item.getShowableIndex() + " starts where the last ended", sb.length(), item.getStart());
                sb.append(item.getText());
            }
            tap(a, 0.9f);
            if (page(a) == p) {
                break;
            }
        }
        assertEquals(CHAPTERS - 1, lastChapter);
        assertTrue(helper.isAtBookEnd());
        for (int ci = 0; ci < CHAPTERS; ci++) {
            List<PageContentItem> items = helper.getChapterItems(ci);
            for (PageContentItem item : items) {
                // the chapter's comment-count line joins its items after the chapter was laid out (shown from its next layout on)
                if (item.getType() != PageContentItem.TYPE_COMMENTS) {
                    assertEquals(item.getText(), String.valueOf(shown.get(ci + "/" + item.getShowableIndex())));
                }
            }
        }
        assertFalse(a.isFinishing());
    }

    /** From a chapter's first page a backward turn shows the previous chapter's last page; the book's first page stays put. */
    @Test
    public void aBackwardTurnOpensThePreviousChapterAtItsLastPageAndStopsAtTheStart() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        String start = page(a).getCurReadRecord().toStr();
        tap(a, 0.1f);
        // A backward tap on the book's first page leaves it there.
        assertEquals(start, page(a).getCurReadRecord().toStr());

        click(a, R.id.layout_reader_progress_chapter_next);
        idleUntil(() -> page(a).getCurReadRecord().getChapterIndex() == 1);
        tap(a, 0.1f);
        PageInfo last = page(a);
        assertEquals(0, last.getCurReadRecord().getChapterIndex());
        List<PageContentItem> items = reader(a).getHelper().getChapterItems(0);
        PageContentItem end = items.get(items.size() - 1);
        if (end.getType() == PageContentItem.TYPE_COMMENTS && !last.hasGrantAndComments()) {
            end = items.get(items.size() - 2); // the comment count came after this layout of the chapter
        }
        assertEquals(end.getShowableIndex(), last.getCurPPR().getEndShowableIndex());
        // The previous chapter's last page ends at the full length of its last paragraph.
        assertEquals(end.getText().length(), last.getCurPPR().getEndIndexOfShowable());
    }

    /** Paging into a paid chapter (not bought) whose text is not on the device shows a reload line; once the text is there, a tap on it shows the chapter. */
    @Test
    public void aChapterWithoutItsTextShowsAReloadLineThatOpensItOnceSaved() throws Exception {
        // The chapter 3 text is kept in memory and deleted, so that chapter has no text on the
        // device.
        File text = chapterFile(2);
        byte[] saved = Files.readAllBytes(text.toPath());
        assertTrue(text.delete());
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        click(a, R.id.layout_reader_progress_chapter_next);
        idleUntil(() -> page(a).getCurReadRecord().getChapterIndex() == 1);
        // Up to 50 taps page through chapter 2 into chapter 3.
        for (int i = 0; i < 50 && page(a).getCurReadRecord().getChapterIndex() == 1; i++) {
            tap(a, 0.9f);
        }
        assertEquals(2, page(a).getCurReadRecord().getChapterIndex());
        // Item 1, after the title, is the reload line.
        PageContentItem reload = page(a).getContentList().get(1);
        assertEquals(PageContentItem.TYPE_RELOAD, reload.getType());

        // The text is restored before the tap, so the reload finds it.
        Files.write(text.toPath(), saved);
        float y = (reload.getRawStartY() + reload.getRawEndY()) / 2;
        touch(a, MotionEvent.ACTION_DOWN, reader(a).getWidth() / 2f, y);
        touch(a, MotionEvent.ACTION_UP, reader(a).getWidth() / 2f, y);
        idleUntil(() -> page(a).getContentTextContainsImgTag().startsWith("夜雨\n\u3000\u3000第3章第1段。"));
    }

    /** The hit begins the paragraph after one that fills pages; the hit opens the page that shows it. */
    @Test
    public void aSearchHitOpensThePageThatHoldsIt() throws Exception {
        StringBuilder text = new StringBuilder("第2章第1段。");
        // The 60 sentences make one paragraph that fills pages. The hit's paragraph is therefore
        // not on the chapter's first page.
        for (int i = 0; i < 60; i++) {
            text.append("少年走出青山，看见远方的河流。");
        }
        Files.write(chapterFile(1).toPath(), text.append("\n河边有一座石桥。\n").toString().getBytes(StandardCharsets.UTF_8));
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        click(a, R.id.layout_reader_bottom_menu_more_iv);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView(), R.id.popup_book_reading_menu_search_tv);
        BookReadSearchActivity search = Robolectric.buildActivity(BookReadSearchActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        EditText input = search.findViewById(R.id.act_book_list_input);
        input.setText("河边有一座");
        // The search key starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = search.findViewById(R.id.act_book_list_lv);
        idleUntil(() -> hits.getAdapter().getCount() == 1);
        hits.performItemClick(null, 0, 0);
        returnResult(a, search);
        idleUntil(() -> page(a).getCurReadRecord().getChapterIndex() == 1);
        assertTrue(page(a).getContentTextContainsImgTag(), page(a).getContentTextContainsImgTag().contains("河边有一座石桥。"));
    }

    @Test
    public void aFreshInstallShowsThePageUndimmed() throws Exception {
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        // A fresh install leaves the dimming panel transparent, with brightness at 100.
        assertEquals(0f, a.findViewById(R.id.act_book_reading_top_panel).getAlpha(), 0f);
        assertEquals(100, ((SeekBar) a.findViewById(R.id.layout_reader_style_seekbar_day)).getProgress());
    }

    /** A book sold whole, bought from the reader's buy button: its paid chapter (text not on the device) opens, and again after reopening. */
    @Test
    public void afterBuyingTheWholeBookItsPaidChapterOpensAlsoOnReopening() throws Exception {
        // bookScore and needBuyAll make the book sold whole. The chapter 3 text is deleted
        // afterwards.
        book = GsonUtil.getGson().fromJson("{\"bookID\":\"" + BOOK_ID + "\",\"bookTitle\":\"青山行记\",\"bookFrom\":1,\"bookScore\":30,\"needBuyAll\":true}", Book.class);
        new BookDao().saveBook(book);
        assertTrue(chapterFile(2).delete());
        User reader = new ReaderWebApi().login("reader", "read123", "youloft", null, "test");
        // The password is set on the user before UserManager takes it.
        reader.setLgaxy("read123");
        UserManager.setUser(reader);
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        click(a, R.id.layout_reader_bottom_menu_buy);
        ArrayList<View> option = new ArrayList<>();
        a.buyPanel.findViewsWithText(option, "购买全本", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(option.get(0).performClick());
        idleUntil(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Two next-chapter clicks reach chapter 3. Each waits for loading to end first.
        for (int i = 0; i < 2; i++) {
            idleUntil(() -> a.findViewById(R.id.act_book_reading_progress_loading).getVisibility() == View.GONE);
            click(a, R.id.layout_reader_progress_chapter_next);
            final int chapter = i + 1;
            idleUntil(() -> page(a).getCurReadRecord().getChapterIndex() == chapter);
        }
        // This text differs from the deleted file's, so it comes from the purchase, not from the
        // device.
        idleUntil(() -> page(a).getContentTextContainsImgTag().startsWith("夜雨\n\u3000\u3000夜里下起了雨"));
        controller.pause().stop().destroy();
        // That the file exists again shows it was written on opening. It is deleted so the
        // reopening cannot rely on it.
        assertTrue(chapterFile(2).delete());
        BookReadingActivityNew again = open(BookReadingActivityNew.buildIntent(null, book));
        assertTrue(page(again).getContentTextContainsImgTag().startsWith("夜雨\n\u3000\u3000夜里下起了雨"));
    }

    private static Book imported(File file, String type) {
        // The id equals the type (TXT or EPUB). bookURL is the file path, and bookFrom 2 marks an
        // imported book.
        Book b = GsonUtil.getGson().fromJson("{\"bookID\":\"" + type + "\",\"bookTitle\":\"" + file.getName() + "\",\"bookURL\":\"" + file + "\",\"bookType\":\"" + type + "\",\"bookFrom\":2}", Book.class);
        new BookDao().saveBook(b);
        return b;
    }

    /** An imported TXT book: chapters at its headings, pages turn, and it reopens at the place it was left. */
    @Test
    public void anImportedTxtBookOpensInChaptersAtItsHeadingsAndReopensWhereItWasLeft() throws Exception {
        // The text before the first heading becomes a chapter of its own. So two headings give 3
        // chapters, and index 2 is the second heading.
        StringBuilder text = new StringBuilder("序：写在前面\n");
        for (int c = 1; c <= 2; c++) {
            text.append("第").append(c).append("章 河").append(c).append('\n');
            // 40 lines per chapter let a tap turn a page within the chapter.
            for (int p = 0; p < 40; p++) {
                text.append("河水向东流去，带走了落叶。\n");
            }
        }
        File file = new File(PathUtil.getDownloadDir(), "河.txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Book txt = imported(file, "TXT");
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, txt));
        assertEquals(3, reader(a).getHelper().getChapterSize());
        assertEquals("第2章 河2", reader(a).getHelper().getChapterTitle(2));
        click(a, R.id.layout_reader_progress_chapter_next);
        idleUntil(() -> page(a).getContentTextContainsImgTag().startsWith("第1章 河1\n\u3000\u3000河水向东流去，带走了落叶。\n"));
        tap(a, 0.9f);
        String at = page(a).getCurReadRecord().toStr();
        controller.pause().stop().destroy();
        assertEquals(at, page(open(BookReadingActivityNew.buildIntent(null, txt))).getCurReadRecord().toStr());
    }

    /** An imported EPUB book: its documents in the spine's order, as text without markup under their headings. */
    @Test
    public void anImportedEpubBookOpensInItsReadingOrderAsPlainText() throws Exception {
        File file = new File(PathUtil.getDownloadDir(), "河.epub");
        // The spine lists b before a, the reverse of the manifest. b sits in a subfolder and its
        // attributes are in another order. The &amp; entity is decoded, inline markup is dropped,
        // and headings, not titles, give the chapter titles.
        String[] entries = {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
                "OEBPS/content.opf", "<package><manifest><item id=\"a\" href=\"a.xhtml\"/><item href=\"t/b.xhtml\" id=\"b\"/></manifest><spine><itemref idref=\"b\"/><itemref idref=\"a\"/></spine></package>",
                "OEBPS/a.xhtml", "<html><head><title>河</title></head><body><h1>渡河</h1><p>船到<b>江心</b>。</p></body></html>",
                "OEBPS/t/b.xhtml", "<html><body><h2>出山</h2><p>天刚亮 &amp; 雾未散。</p><p>山路弯弯。</p></body></html>"};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, imported(file, "EPUB")));
        assertTrue(page(a).getContentTextContainsImgTag(), page(a).getContentTextContainsImgTag().startsWith("出山\n\u3000\u3000天刚亮 & 雾未散。\n\u3000\u3000山路弯弯。"));
        click(a, R.id.layout_reader_progress_chapter_next);
        idleUntil(() -> page(a).getContentTextContainsImgTag().startsWith("渡河\n\u3000\u3000船到江心。"));
    }

    /** Share on a selection: the poster's QR code holds the book's address from the server; its button opens the share panel with the poster. */
    @Test
    public void sharingAnExcerptDrawsThePosterWithTheBooksAddressAndOpensTheSharePanel() throws Exception {
        UserManager.setUser(new ReaderWebApi().login("reader", "read123", "youloft", null, "test"));
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        longPressText(a);
        tapAction(a, 4);
        // The poster view appears only once the share panel is built. Its image is set after that.
        idleUntil(() -> a.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code) != null
                && ((ImageView) a.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code)).getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The poster's QR image is decoded with ZXing.
        String address = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The address is the book's detail page followed by a query.
        assertTrue(address, address.startsWith("http://m.reader.example/main-android/detail/" + BOOK_ID + "?"));

        click(a, R.id.layout_reader_share_btn);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an image share. The share panel closes once it is started.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(View.GONE, a.findViewById(R.id.layout_reader_share_root_layout).getVisibility());
    }

    /** The badge on the menu's comment button shows the number of discussions of the chapter read. */
    @Test
    public void theCommentBadgeShowsTheChaptersDiscussionCount() throws Exception {
        UserManager.setUser(new ReaderWebApi().login("reader", "read123", "youloft", null, "test"));
        // One discussion is created on chapter b1001c1.
        new ReaderWebApi().createDiscuss(BOOK_ID + "c1", "少年这一走，就是十年。");
        Field counts = CommentCountTask.class.getDeclaredField("counts");
        // The static count cache is cleared so the badge asks for the new count.
        counts.setAccessible(true);
        ((Map<?, ?>) counts.get(null)).clear();
        BookReadingActivityNew a = open(BookReadingActivityNew.buildIntent(null, book));
        TextView badge = a.findViewById(R.id.layout_reader_bottom_menu_comments_count);
        idleUntil(() -> "1".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
    }
}
