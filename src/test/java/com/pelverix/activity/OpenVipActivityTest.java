/*
 * Robolectric tests for OpenVipActivity, each run with a user logged in on the test API server or
 * with none. A test logs in, optionally syncs or seeds the cached server config, opens the screen
 * and waits out its progress dialogs. It then reads the header, prices, package rows, dialogs and
 * started intents. The current user and the config cache are static, so the @After hook resets
 * both after every test. Package rows are read by asking the list's adapter to build each row.
 */
package com.pelverix.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.Gson;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.base.Wait;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.ApiServerBase;
import app.api.ReaderWebApi;
import app.api.ServerConfigUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying VIP: the packages shown, and paying, which the billing stand-ins leave unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest extends ApiServerBase {

    /**
     * Set by open(); every helper that reads views uses the screen opened last.
     */
    private OpenVipActivity activity;

    @After
    public void reset() {
        // UserManager and the cached config outlive a test, so a user, VIP info or config left
        // behind would change what the next test's screen shows; writing {} and re-running init
        // empties the cache.
        UserManager.setUser(null);
        UserManager.setVipInfo(null);
        cacheConfig("{}");
    }

    /**
     * commit() finishes the write before ServerConfigUtil.init() runs, so whatever init() reads
     * from the "server_config" preferences already holds the new JSON under "configs".
     */
    private static void cacheConfig(String json) {
        SupperApplication.getInstance().getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .edit().putString("configs", json).commit();
        ServerConfigUtil.init();
    }

    /**
     * Logs in through the real API client against the test server and makes the result the current
     * user, so the screen opened next sees it.
     */
    private static User login(String name, String password) throws Exception {
        User user = new ReaderWebApi().login(name, password, "youloft", null, "test");
        UserManager.setUser(user);
        return user;
    }

    /** Lets the screen's tasks finish: until no progress dialog shows (at most 5 s). */
    private static void idle() throws InterruptedException {
        // The first 5 rounds (250 ms) always run, so a progress dialog that a task has yet to show
        // is not missed. After that the loop keeps going while one shows, capped at 100 rounds of
        // 50 ms.
        for (int i = 0; i < 100 && (i < 5 || progressShown()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean progressShown() {
        // ShadowDialog keeps every dialog that was ever shown, dismissed ones included, hence the
        // isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(OpenVipActivity.class,
                OpenVipActivity.newIntent(RuntimeEnvironment.getApplication(), "test")).setup().get();
        idle();
    }

    private List<String> shownPackages() {
        // Each entry joins a row's name and price with a space, for example the 30-day row with
        // its price as asserted below.
        ListAdapter adapter = activity.otherMealList.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no recycled view makes the adapter inflate a fresh row, so the text comes
            // from the adapter's data and not from what the list has laid out.
            View row = adapter.getView(i, null, activity.otherMealList);
            rows.add(((TextView) row.findViewById(R.id.item_vip_meal_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_vip_meal_price)).getText());
        }
        return rows;
    }

    /** The shown dialog whose text is the given one. */
    private static Dialog dialogSaying(String text) {
        // Matches by contains, not equality, and returns the first match or null; dialogs without
        // a dialog_content view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.dialog_content);
            if (d.isShowing() && content != null && content.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Asks the server afresh on every call, so a test can compare the end time before and after
     * paying.
     */
    private static long vipEnd(String userId) throws Exception {
        return new ReaderWebApi().getUserVip(userId, UserType.bind).getVipInfo().getVipEndTime();
    }

    @Test
    public void opensShowingTheUserAndTheVipPackages() throws Exception {
        User user = login("writer", "write123");
        // Fetches the server's config before the screen opens; with it, the other-packages link
        // shows and the three listed packages appear.
        ServerConfigUtil.sync();
        open();
        assertEquals("the server's config shows the other packages", View.VISIBLE, activity.otherGoMealView.getVisibility());
        assertEquals(user.getTempNickNameBy(), activity.headerName.getText().toString());
        assertEquals("你还不是VIP哦", activity.headerDate.getText().toString());
        assertEquals("98元", activity.curPriceView.getText().toString());
        assertEquals("原价600元", activity.orgPriceView.getText().toString());

        activity.otherGoMealView.performClick();
        assertEquals(View.VISIBLE, activity.otherMealLayout.getVisibility());
        assertEquals(List.of("30天 15.0元", "90天 38.0元", "180天 68.0元"), shownPackages());
    }

    @Test
    public void aVipSeesTheExpiryDateAndRenews() throws Exception {
        User user = login("reader", "read123");
        // Makes the reader a VIP on the server before the screen opens, so the header shows an
        // expiry date and the renew label.
        new ReaderWebApi().payVip(user.getUserID(), 300, UserType.bind);
        open();
        // SimpleDateFormat uses the JVM's default time zone, so the expected date matches the
        // header only if the screen formats the same instant the same way.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(vipEnd(user.getUserID())));
        assertEquals(date + " 到期", activity.headerDate.getText().toString());
        assertEquals(View.VISIBLE, activity.headerIconFlag.getVisibility());
        assertEquals("续订VIP", activity.openButton.getText().toString());
    }

    @Test
    public void thePackagesComeFromTheServerConfig() throws Exception {
        Gson gson = GsonUtil.getGson();
        // Waits for the config that the app synced at start, so a late sync cannot replace the
        // config seeded next.
        Wait.until("the start's config sync", () -> !ServerConfigUtil.getCachedConfig().isEmpty());
        // vipItems holds a JSON string: the item list is serialised first, then wrapped in the map
        // and serialised again. As asserted below, the first item (88.0) supplies the main price
        // and the remaining 7-day item is the only listed package.
        cacheConfig(gson.toJson(Map.of("vipItems", gson.toJson(List.of(new VipRechargeItem("vip360", 360, 8800, 88.0f, 500),
                new VipRechargeItem("vip7", 7, 300, 3.0f, 5))))));
        login("writer", "write123");
        open();
        assertEquals("88元", activity.curPriceView.getText().toString());
        activity.otherGoMealView.performClick();
        assertEquals(List.of("7天 3.0元"), shownPackages());
    }

    @Test
    public void choosingAPackageAndPayingEndsUnpaid() throws Exception {
        User user = login("reader", "read123");
        // Recorded before any payment attempt so that it can be compared after both attempts.
        long end = vipEnd(user.getUserID());
        open();
        activity.otherGoMealView.performClick();
        // Picking a row closes the package list and opens the payment-method choice.
        shadowOf(activity.otherMealList).performItemClick(0);
        assertEquals(View.GONE, activity.otherMealLayout.getVisibility());
        Dialog choice = dialogSaying("请选择支付方式");
        assertEquals("支付宝支付", ((TextView) choice.findViewById(R.id.dialog_ok)).getText().toString());
        // Takes the ok option on the choice dialog; idle() then waits out the attempt's progress
        // dialog.
        choice.findViewById(R.id.dialog_ok).performClick();
        idle();

        // The second attempt goes through the main button and presses the choice dialog's cancel
        // button instead.
        activity.openButton.performClick();
        dialogSaying("请选择支付方式").findViewById(R.id.dialog_cancel).performClick();
        idle();

        assertFalse(progressShown());
        assertNull(dialogSaying("你已成功开通VIP服务"));
        // Comparing with the server's end time, not the UI, shows that neither attempt recorded a
        // payment.
        assertEquals(end, vipEnd(user.getUserID()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRulesAndZoneLinksOpenTheirPages() throws Exception {
        open();
        activity.lookRuleView.performClick();
        // getNextStartedActivity removes the intent it returns, so the zone check below sees only
        // the second start.
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("VIP规则", rules.getStringExtra("title"));
        activity.headerGoZone.performClick();
        assertEquals(VIPZoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAccountOpeningVipAsksToLogInInstead() throws Exception {
        open();
        // reset() left no user, so the button starts the login screen and no payment choice
        // appears.
        activity.openButton.performClick();
        assertEquals(LoginActivityNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialogSaying("请选择支付方式"));
    }
}
