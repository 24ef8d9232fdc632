/*
 * Checks redeem codes, the gold-bean claim and ApiClient's reply check. A gold code adds 100 coins
 * to the reader's 500 and one balance entry, and using the same code again throws ServerException.
 * A book code returns its book id. The bean can be claimed only once, and validateResponse lets
 * through only the statuses 200 and 304.
 */
package app.api;

import com.google.gson.Gson;
import com.pelverix.exception.ServerException;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.resp.ExchangeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WalletApiTest extends ApiServerBase {

    @Test
    public void redeemCodesAndGoldBeans() throws Exception {
        ReaderWebApi api = new ReaderWebApi();
        loginReader();
        ExchangeResult gold = api.exchange("GOLD100");
        assertEquals(1, gold.getAwardType());
        assertEquals(600f, loginReader().getAndroidGoldNum(), 0f);
        assertEquals(1, api.getBalanceList(1, 10).size());
        try {
            api.exchange("GOLD100");
            fail();
        } catch (ServerException used) {
        }
        assertEquals("b1002", api.exchange("BOOK1002").getBookId());

        assertFalse(api.isReceived());
        assertTrue(api.receiveGoldBean());
        assertTrue(api.isReceived());
        assertFalse(api.receiveGoldBean());
    }

    @Test
    public void replyChecksTakeOnly200And304() throws Exception {
        ApiClient client = new ApiClient();
        client.validateResponse(model("{\"status\":200}"), "X");
        client.validateResponse(model("{\"status\":304}"), "X");
        // Gson turns the text null into a null model, which must throw just like the statuses 201
        // and 202.
        for (String json : new String[]{"{\"status\":201}", "{\"status\":202}", "null"}) {
            try {
                client.validateResponse(model(json), "X");
                fail(json);
            } catch (ServerException expected) {
            }
        }
    }

    private static ResponseModel<?> model(String json) {
        return new Gson().fromJson(json, ResponseModel.class);
    }
}
