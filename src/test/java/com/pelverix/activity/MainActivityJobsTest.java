/*
 * Starts MainActivity under Robolectric against the test server and checks one of its jobs per
 * test. These are the temporary-user login at start, login events, tab choice from clicks, intents
 * and links, bus events for tab fragments, night mode, the back key, widget and push launches,
 * database backup and restore, the store pop-up and the update dialog. start() builds the activity
 * through setup and waits until the start's login has finished, so every test begins with a user.
 * Statics set by a MainActivity outlive it, so @Before resets them by reflection. @After takes the
 * controller down, and tests that change shared settings put them back in finally.
 */
package com.pelverix.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.Wait;
import com.pelverix.db.BookDao;
import com.pelverix.db.DbHelper;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.ApiServerBase;
import bookserver.Store;
import skin.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: temporary user, re-login, tabs, back key, night mode, backup, widget and push launches. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest extends ApiServerBase {

    private ActivityController<MainActivity> controller;

    /**
     * Waits for a user and a cleared creatingTempUser guard together, because a user alone could
     * be one set before the start while its login is still running.
     */
    private MainActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Wait.until("the start's temporary-user login finished", () -> UserManager.getUser() != null && !creatingTempUser());
        return controller.get();
    }

    /** The statics a MainActivity of an earlier test can leave set: the login guard, visibility, its place among the live screens. */
    @Before
    public void forgetEarlierMainActivities() throws Exception {
        // These fields are static and private to MainActivity, so they are reset by reflection,
        // and a guard left true could hold up the wait in start. LIVE keeps the live screens
        // across tests, so MainActivities from earlier tests are dropped from it.
        staticField(MainActivity.class, "creatingTempUser").setBoolean(null, false);
        staticField(MainActivity.class, "visible").setBoolean(null, false);
        ((List<?>) staticField(BaseActivity.class, "LIVE").get(null)).removeIf(a -> a instanceof MainActivity);
    }

    /**
     * Looks up a declared field, private ones included, and makes it accessible so statics can be
     * read and set with a null receiver.
     */
    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Reads the guard for wait conditions. The reflection exception is turned into an
     * AssertionError so callers need not handle a checked one.
     */
    private static boolean creatingTempUser() {
        try {
            return staticField(MainActivity.class, "creatingTempUser").getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void destroy() {
        // Runs pause, stop and destroy in lifecycle order. It is skipped when no activity was
        // started or when the test has destroyed it already.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void startLogsInATemporaryUser() throws Exception {
        // With no user set, the start must create a temporary one, marked temporary both in
        // UserManager and in the server's store.
        UserManager.setUser(null);
        start(MainActivity.getStartIntent(app()));
        User user = UserManager.getUser();
        assertTrue(user.isTempUser());
        assertTrue(server.getStore().user(user.getUserID()).isTemp);
    }

    @Test
    public void loginEventLogsTheNamedUserIn() throws Exception {
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        // The login event carries a user name and password. The wait ends when user 10001 replaces
        // the temporary user.
        MainActivity.sendLoginWithUidEvent(BaseApplication.getDefaultMessageSender(), activity.getLocation(), "reader", "read123");
        Wait.until("the named user replaces the temporary one", () -> "10001".equals(UserManager.getUser().getUserID()));
        assertFalse(UserManager.getUser().isTempUser());
    }

    @Test
    public void clickingATabShowsItsFragment() throws Exception {
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Tab index 3 holds the user centre. Idling the main looper lets the fragment change run
        // before the checks, after which the shelf fragment is hidden rather than removed.
        tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("UserCenterFragment", tabHost.getCurrentTabTag());
        Fragment shown = activity.getFragmentManager().findFragmentByTag("UserCenterFragment");
        assertTrue(shown.isAdded() && !shown.isHidden());
        assertTrue(activity.getFragmentManager().findFragmentByTag("BookShelfFragment").isHidden());
    }

    @Test
    public void tabIndexOfTheMissingRecommendTabFallsBackToTheFeaturedTab() throws Exception {
        // Index 2 given through getStartIntentForTab is expected to open the featured
        // BookCityFragment.
        MainActivity activity = start(MainActivity.getStartIntentForTab(app(), 2));
        assertEquals("BookCityFragment", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void aTabLinkSentToTheOpenMainScreenSelectsItsTab() throws Exception {
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        // newIntent delivers the link to the running activity. Its tab=2 is expected to select
        // BookLibraryFragment, not the tab that index 2 gives through getStartIntentForTab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelverix://main?tab=2")));
        assertEquals("BookLibraryFragment", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void aLoginOnTheOpenMainScreenShowsTheNewUserInTheUserCentre() throws Exception {
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // The name view is fetched once, and the test watches as two logins in a row replace its
        // text with each user's nickname.
        TextView name = activity.findViewById(R.id.fragment_user_center_name);
        MainActivity.sendLoginWithUidEvent(BaseApplication.getDefaultMessageSender(), activity.getLocation(), "reader", "read123");
        Wait.until("the user centre names the reader", () -> "书友甲".contentEquals(name.getText()));
        MainActivity.sendLoginWithUidEvent(BaseApplication.getDefaultMessageSender(), activity.getLocation(), "writer", "write123");
        Wait.until("the user centre names the writer", () -> "书友乙".contentEquals(name.getText()));
    }

    /** Events the bus addresses to tab fragments: the shelf reloads on its group's event, the user centre shows the current user again. */
    @Test
    public void theShelfAndTheUserCentreTakeTheEventsAddressedToThem() throws Exception {
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // The shelf rows are counted first. A book saved straight to the database shows up only
        // after group event 1 makes the shelf reload, one row more than before.
        ListView shelf = activity.findViewById(R.id.fragment_book_shelf_list);
        int shown = shelf.getAdapter().getCount();
        new BookDao().saveBook(GsonUtil.getGson().fromJson("{\"bookID\":\"g1\",\"bookTitle\":\"分组之书\"}", Book.class));
        SupperActivity.sendGroupEvent(1);
        Wait.until("the shelf reloads", () -> shelf.getAdapter().getCount() == shown + 1);

        // UserManager gets the reader directly, without a login event, so sendUserCenterEvent
        // alone must make the user centre show that name.
        UserManager.setUser(new app.api.ReaderWebApi().login("reader", "read123", "youloft", null, "test"));
        MainActivity.sendUserCenterEvent();
        Wait.until("the user centre names the reader", () -> "书友甲".contentEquals(((TextView) activity.findViewById(R.id.fragment_user_center_name)).getText()));
    }

    @Test
    public void theNewUserEntranceTellsTheWelfarePageItsTab() throws Exception {
        // Without a user, the start makes a temporary one. The entrance view is clicked after a
        // switch to tab 3 and back to tab 1, and performClick must report that a handler ran.
        UserManager.setUser(null);
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.act_tabhost_new_user_entrance_tv).performClick());
        // Started screens are skipped until the NewcomerWelfareActivity intent turns up. Its
        // from-url params must name the tab the entrance was on, BookCityFragment.
        Intent[] started = new Intent[1];
        while (nextScreen(started) != null && !started[0].getComponent().getClassName().equals(NewcomerWelfareActivity.class.getName())) ;
        assertEquals("BookCityFragment", SupperActivity.getFromUrlParams(started[0]));
    }

    @Test
    public void nightModeFromTheReaderRecoloursTheTabBarLine() throws Exception {
        // The test starts in day mode, where the tab bar line is #f2f2f2. After a switch to night,
        // the theme-changed event must recolour it to #E3BB88, and finally day mode is restored
        // for later tests.
        ServiceLocator.getInstance().changeMode("day");
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        View line = activity.findViewById(R.id.act_tabhost_TabWidget_top_line);
        assertEquals(Color.parseColor("#f2f2f2"), ((ColorDrawable) line.getBackground()).getColor());
        try {
            ServiceLocator.getInstance().changeMode("night");
            BaseApplication.getDefaultMessageSender().sendEvent(new BaseEvent(Location.any, SettingService.ACTION_THEME_CHANGED));
            ShadowLooper.idleMainLooper();
            assertEquals(Color.parseColor("#E3BB88"), ((ColorDrawable) line.getBackground()).getColor());
        } finally {
            ServiceLocator.getInstance().changeMode("day");
        }
    }

    @Test
    public void backTwiceWithinThreeAndAHalfSecondsExitsOnceToasts() throws Exception {
        MainActivity activity = start(MainActivity.getStartIntent(app()));
        // The same ACTION_DOWN event is dispatched four times. The first press only toasts and
        // keeps the screen open.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        ShadowLooper.idleMainLooper();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Moving the last press 3600 ms back puts it outside the 3.5 s window, so this press
        // toasts again instead of exiting.
        Field last = MainActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        last.setLong(activity, System.currentTimeMillis() - 3600);
        ShadowToast.reset();
        activity.dispatchKeyEvent(back);
        ShadowLooper.idleMainLooper();
        assertEquals("a press after 3.5 s only toasts again", "再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A key-down listener that returns true takes the press, so the screen stays open.
        activity.addKeyDownListener("page", (code, e) -> true);
        activity.dispatchKeyEvent(back);
        assertFalse("a listener that takes the key keeps the screen", activity.isFinishing());
        activity.removeKeyDownListener("page");

        // With the listener removed, this press comes soon after the earlier ones and finishes the
        // activity.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetLaunchRecordsItsFromAddress() throws Exception {
        // A widget of MyAppWidgetProviderNew is created and its root clicked. The intent that
        // click starts is then used to launch the main screen.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(MyAppWidgetProviderNew.class, R.layout.widget_read);
        widgets.getViewFor(id).findViewById(R.id.widget_read_root).performClick();
        Intent launch = shadowOf(app()).getNextStartedActivity();

        MainActivity activity = start(launch);
        // The launch records the provider's class name as its from address, and UserManager notes
        // the widget start.
        assertEquals(MyAppWidgetProviderNew.class.getName(), SupperActivity.getFromAddress(activity.getIntent()));
        assertTrue(UserManager.isFromWidget());
    }

    @Test
    public void exitBacksTheDatabaseUpWithoutOfferingItForRestore() throws Exception {
        // The database is closed first so the start opens it afresh, and with no user the start
        // also creates a temporary one.
        DbHelper.closeDatabase();
        UserManager.setUser(null);
        start(MainActivity.getStartIntent(app()));
        File db = app().getDatabasePath("ireader.db");
        // Destroying the activity triggers the backup. controller is cleared so @After does not
        // destroy the activity a second time.
        controller.pause().stop().destroy();
        controller = null;
        File backup = new File(PathUtil.dbBackupPath);
        // The copy counts as finished once its length equals the database file's. The restore path
        // must stay empty, so the exit's own copy is not offered back at the next start.
        Wait.until("the exit copies the database", () -> backup.length() > 0 && backup.length() == db.length());
        assertFalse("the exit's own backup is not offered for restore", new File(PathUtil.getBackupFilePath()).exists());
    }

    @Test
    public void backupFoundAtStartIsRestoredWhenConfirmed() throws Exception {
        // The book is saved and the database closed, so the file copied to the restore path holds
        // the book. Deleting the database then leaves the backup as the only place b1003 exists.
        DbHelper.closeDatabase();
        new BookDao().saveBook(GsonUtil.getGson().fromJson("{bookID:'b1003',bookTitle:'长河纪年'}", Book.class));
        DbHelper.closeDatabase();
        File backup = new File(PathUtil.getBackupFilePath());
        backup.getParentFile().mkdirs();
        Files.copy(app().getDatabasePath("ireader.db").toPath(), backup.toPath());
        app().deleteDatabase("ireader.db");

        start(MainActivity.getStartIntent(app()));
        // Right after the start the book is missing. A second of idle time lets the restore dialog
        // appear.
        assertNull(new BookDao().getBook("b1003"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = null;
        // The restore dialog is picked out among the shown dialogs by its title view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.dialog_title);
            if (title != null && "书籍恢复".contentEquals(title.getText())) dialog = d;
        }
        // Confirming starts the restore, which removes the backup file when done. The success
        // toast and b1003's title are checked after that.
        dialog.findViewById(R.id.dialog_ok).performClick();
        Wait.until("the backup is restored", () -> !backup.exists());
        ShadowLooper.idleMainLooper();
        assertEquals("恢复成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("长河纪年", new BookDao().getBook("b1003").getBookTitle());
    }

    /**
     * Builds a push message whose custom JSON lands on the given book, and hands it to the push
     * library's click handler as if the notification were tapped.
     */
    private static void clickPush(String bookId) {
        UMessage msg = new UMessage();
        msg.after_open = "go_custom";
        msg.msg_id = msg.message_id = "m1";
        msg.title = "新书上架";
        msg.custom = "{\"land\":{\"bookId\":\"" + bookId + "\",\"title\":\"新书\"}}";
        PushAgent.getInstance(app()).getNotificationClickHandler().handleMessage(app(), msg);
    }

    /** The next screen started (intents to other apps, such as the permission request, skipped). */
    private static String nextScreen(Intent[] started) {
        // Intents with no component are skipped because they are bound for other apps. started[0]
        // gets the intent found, or null when none are left.
        Intent next;
        do next = shadowOf(app()).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        started[0] = next;
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pushClickOpensMainActivityWhichLandsOnTheBook() throws Exception {
        // Clicking the push starts MainActivity on tab index 1 with the from address tui_song, and
        // the book itself is not opened yet.
        clickPush("b1001");
        Intent[] started = new Intent[1];
        assertEquals(MainActivity.class.getName(), nextScreen(started));
        assertEquals(1, started[0].getIntExtra("tab_index", 0));
        assertEquals("tui_song", SupperActivity.getFromAddress(started[0]));

        // Starting that intent shows BookCityFragment and then opens BookDetailsActivity for
        // b1001, keeping the push's from address.
        MainActivity activity = start(started[0]);
        assertEquals("BookCityFragment", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals("the queued landing opens the book", BookDetailsActivity.class.getName(), nextScreen(started));
        assertEquals("b1001", started[0].getStringExtra("book_id"));
        assertEquals("tui_song", SupperActivity.getFromAddress(started[0]));
    }

    @Test
    public void pushClickWhileTheMainScreenIsShownLandsAtOnce() throws Exception {
        start(MainActivity.getStartIntent(app()));
        // The screens the start opened are drained first, so the next one found comes from the
        // push.
        Intent[] started = new Intent[1];
        while (nextScreen(started) != null) ;
        clickPush("b1003");
        // With the main screen already shown, the push opens BookDetailsActivity as the very next
        // screen once the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals(BookDetailsActivity.class.getName(), nextScreen(started));
        assertEquals("b1003", started[0].getStringExtra("book_id"));
    }

    /** The first shown dialog that holds this view (the dialogs of a start come one after another). */
    private static Dialog dialogWith(int viewId) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        // Polls the shown dialogs until a showing one holds the view. Each match overwrites
        // found[0], so when several match, the last one in the list is returned.
        Wait.until("a dialog with the view shows", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theStoresActivityPopUpShowsForItsPredilectionAndItsClickLands() throws Exception {
        // With big tag type 2, the start is expected to show an image pop-up. The value 0 is put
        // back in finally for later tests.
        UserManager.setBigTagType(2);
        try {
            start(MainActivity.getStartIntent(app()));
            Dialog popup = dialogWith(R.id.dialog_imageView);
            // A bitmap width above zero shows that the image was loaded. Clicking it must open
            // BookDetailsActivity for b1003.
            assertTrue(((BitmapDrawable) ((ImageView) popup.findViewById(R.id.dialog_imageView)).getDrawable()).getBitmap().getWidth() > 0);
            popup.findViewById(R.id.dialog_imageView).performClick();
            Intent[] started = new Intent[1];
            assertEquals(BookDetailsActivity.class.getName(), nextScreen(started));
            assertEquals("b1003", started[0].getStringExtra("book_id"));
        } finally {
            UserManager.setBigTagType(0);
        }
    }

    @Test
    public void aNewerVersionInTheStoreShowsTheUpdateDialogAndItsApkDownloads() throws Exception {
        // Raising the store's latest code one above the app's own makes an update available, and
        // version 2.0f shows as V2.0 in the dialog.
        Store.Version latest = server.getStore().latest;
        latest.code = SettingService.getVersionCode() + 1;
        latest.version = 2.0f;
        File apk = new File(PathUtil.getDownloadDir() + "reader_new.apk");
        // The old APK is deleted so the wait can pass only on a fresh download, whose text must
        // end with the new code. Code 0 is restored afterwards.
        apk.delete();
        try {
            start(MainActivity.getStartIntent(app()));
            Dialog update = dialogWith(R.id.layout_app_update_btn);
            assertEquals("V2.0版本", ((TextView) update.findViewById(R.id.layout_app_update_ver)).getText().toString());
            update.findViewById(R.id.layout_app_update_btn).performClick();
            Wait.until("the APK is downloaded", () -> apk.length() > 0);
            assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).endsWith("(code " + latest.code + ")"));
        } finally {
            latest.code = 0;
        }
    }
}
