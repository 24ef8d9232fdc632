/*
 * Checks the app-info endpoints of BookApi and ReaderWebApi after the reader logs in. It covers
 * config versions, menu and widget settings, the per-channel app lists, pop-up activities chosen
 * by the user's big tag type, and the SMS and PayPal payment paths. The expected counts and ids
 * match the data the server starts with, so a change to that data changes these numbers.
 */
package app.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** App config, share address, pop-up activities and the rest of the payments as the app asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();
    private final BookApi books = new BookApi();

    @Test
    public void configListsAndTheShareAddress() throws Exception {
        loginReader();
        // getConfigInfo takes the version the app already holds: 0 yields a config and 1 yields
        // null.
        assertNotNull("a newer config than version 0", books.getConfigInfo(0));
        assertNull("no newer config than the seeded one", books.getConfigInfo(1));
        assertEquals(1, books.getXPathModels().size());
        assertNotNull(books.getServerConfig());
        assertEquals(2, books.getMenuIcons("10001").size());
        assertFalse(api.getFontList().isEmpty());
        assertEquals(1, api.getOpenScreens().size());
        assertNotNull(api.getFoundConfigs());
        assertNotNull(api.getAppWidgetInfo());
        // Tag 1 lists three books and tag 2 lists one, each in the order the server returns them.
        assertEquals("the tag's books, best first", "[b1003, b1001, b1004]", widgetBooks(1));
        assertEquals("[b1002]", widgetBooks(2));
        // The single app is returned only when the flag is true.
        assertEquals("an app for Wi-Fi only", 0, api.getAppsForChannel(false).size());
        assertEquals(1, api.getAppsForChannel(true).size());
        assertTrue("the ad network has no ads", api.getInstallApps().isEmpty());
        assertNotNull(api.getIrcGeneralInfo());
        String url = "http://m.reader.example/main-android/detail/b1001";
        // The returned share address begins with the detail-page address passed in.
        assertTrue(api.getShareUrl(url).startsWith(url));
    }

    /** The widget's books for a tag, as getAppWidgetInfo asks for them (its model keeps none of them). */
    private String widgetBooks(int tagId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        // The generic request is called with the widget-config parameters. The anonymous TypeToken
        // subclass lets Gson keep the full ResponseModel<JsonObject> type.
        ResponseModel<JsonObject> reply = api.request(RequestParamManager.GET_APP_WIDGET_CONFIG_INFO(), params, new TypeToken<ResponseModel<JsonObject>>() {
        }.getType());
        List<String> ids = new ArrayList<>();
        // Collects each book's bookID in reply order, and toString gives the "[a, b]" form that
        // the test asserts.
        for (JsonElement b : reply.getData().getAsJsonArray("books")) ids.add(b.getAsJsonObject().get("bookID").getAsString());
        return ids.toString();
    }

    @Test
    public void popUpActivitiesGoToTheirPredilection() throws Exception {
        loginReader();
        // The big tag type set on UserManager changes the reply: type 1 gets no activities, and
        // type 2 gets one that lands on b1003.
        UserManager.setBigTagType(1);
        assertTrue(api.getDialogActivities("10001", "test").isEmpty());
        UserManager.setBigTagType(2);
        assertEquals("b1003", api.getDialogActivities("10001", "test").get(0).getLand().getBookId());
    }

    @Test
    public void smsPayChecksItsCodeAndPayPalOrdersStayUnpaid() throws Exception {
        Map<String, String> order = api.requestSmsPay("10001", 600, 600, "1", "13800000001", "com.pelverix");
        try {
            // An order id with a wrong code must throw, and only the code the server stored for
            // that phone number confirms the order.
            api.validateSmsCode(order.get("orderID"), "wrong");
            fail();
        } catch (Exception wrongCode) {
        }
        assertTrue(api.validateSmsCode(order.get("orderID"), server.getStore().smsCodes.get("13800000001")));
        // After the confirmation, the stored gold of user 10001 reads 500.
        assertEquals(500f, stored("10001").androidGoldNum, 0f);
        // The PayPal check reports this payment as unpaid.
        assertEquals("unpaid", api.payPal("PAY-1", "10001", 6f, 600));
    }
}
