/*
 * Drives the reader API against the test server to check recharge discounts, payment orders that
 * are created but left unpaid, the synced app config, version checks, the advert switch after a
 * VIP purchase and a photo upload. Each test logs the reader in through loginReader first, then
 * compares API replies, or the user's stored record, before and after a call. The two background
 * tasks report through a Wait.Outcome: onSuccess fills its result and onFinally marks it done, and
 * the assertion reads the result after await returns.
 */
package app.api;

import com.pelverix.base.Wait;
import com.pelverix.enums.UserType;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.service.SettingService;
import com.pelverix.task.AlipayTask;
import com.pelverix.task.UploadPhotoTask;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import roboguice.activity.RoboActivity;

import static org.junit.Assert.*;

/** Recharge and orders (left unpaid), app config, version, ads and photo upload. */
@RunWith(RobolectricTestRunner.class)
public class OrderApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();

    /**
     * Builds the parameters of a VIP order, with the user's id under UserId and the level under
     * LevelId.
     */
    private static Map<String, String> vipOrder(String uid, String levelId) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", uid);
        params.put("LevelId", levelId);
        return params;
    }

    @Test
    public void rechargeDiscountAndOrders() throws Exception {
        String uid = loginReader().getUserID();
        // There is no discount before one is taken. The first take is valid and a second is
        // refused, after which the config carries the taken discount.
        assertNull(api.getRechargeConfig(uid).getDiscount());
        assertTrue(api.takeRechargeDiscount().isValid());
        assertFalse(api.takeRechargeDiscount().isValid());
        RecDiscount discount = api.getRechargeConfig(uid).getDiscount();
        assertTrue(discount.isValid());
        assertNotNull(api.getRechargeBanner(uid));
        assertNotNull(api.getActivityConfig());

        // The discount goes into UserManager before ordering, and with it set the r30 order is
        // expected to cost 27.00.
        UserManager.setRecDiscount(discount);
        Map<String, String> params = new HashMap<>();
        params.put("UserId", uid);
        Map<String, String> order = api.createAlipayOrder(params, "r30");
        assertTrue(order.get("payUrl").startsWith("https://mclient.alipay.com/"));
        assertEquals("27.00", order.get("money"));
        // Later calls get a fresh copy of params, so any entry an earlier call put into the map
        // cannot carry over.
        assertEquals("unpaid", api.createWechatOrder(new HashMap<>(params), "r6").get("status"));
        assertEquals("15.00", new BookApi().createWechatPayVipOrder(vipOrder(uid, "vip30")).get("money"));
        // An r1000 order must fail, with the message that the Alipay order could not be created.
        try {
            api.createAlipayOrder(new HashMap<>(params), "r1000");
            fail();
        } catch (Exception e) {
            assertEquals("支付宝订单创建失败", e.getMessage());
        }
    }

    @Test
    public void anAlipayVipOrderStaysUnpaidAndTheVipTimeUnchanged() throws Exception {
        String uid = loginReader().getUserID();
        // The VIP end time is recorded before paying, so the test can show that the unpaid order
        // leaves it unchanged.
        long end = stored(uid).vipEndTime;
        final Wait.Outcome out = new Wait.Outcome();
        // AlipayTask needs an activity, so a RoboActivity is built and taken through setup first.
        new AlipayTask(Robolectric.buildActivity(RoboActivity.class).setup().get(), new VipRechargeItem("vip90", 90, 3800, 38.0f, 150)) {
            @Override
            protected void onSuccess(String result) {
                out.result = result;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        // The task is expected to report 6001. With the order left unpaid, the end time and the
        // 500 coins stay as they were.
        assertEquals("6001", out.await().result);
        assertEquals(end, stored(uid).vipEndTime);
        assertEquals(500f, stored(uid).androidGoldNum, 0f);
    }

    @Test
    public void configVersionAdsAndPhotoUpload() throws Exception {
        String uid = loginReader().getUserID();
        // sync fetches the server config before the getters read it, and the social page URL must
        // point at the same host the client calls.
        ServerConfigUtil.sync();
        assertTrue(ServerConfigUtil.getSocialConfig().getPageUrl().startsWith(ApiClient.getApiHost()));
        assertNotNull(ServerConfigUtil.getUrlInfo().getVipDesc());

        BookApi books = new BookApi();
        // Asking with version code -1 gets an update whose download ends in .apk and whose
        // description is only the version, 1.0. Asking with the app's own code finds none.
        assertTrue(books.getAppUpdate("-1").getVersionInfo().getUrl().endsWith(".apk"));
        assertEquals("the version alone", "1.0", books.getAppUpdate("-1").getVersionInfo().getVersionDesc());
        assertFalse(books.getAppUpdate(String.valueOf(SettingService.getVersionCode())).isExist());

        // Adverts are on for the reader until a 300-coin VIP is paid, after which the config turns
        // them off.
        assertTrue(api.getAdvertConfig().isResult());
        api.payVip(uid, 300, UserType.bind);
        assertFalse(api.getAdvertConfig().isResult());

        // A three-byte temp file is enough for the upload, and the task's result is expected to be
        // a 32-character string.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        final Wait.Outcome out = new Wait.Outcome();
        new UploadPhotoTask(RuntimeEnvironment.getApplication(), photo.getPath()) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        assertEquals(32, ((String) out.await().result).length());
    }
}
