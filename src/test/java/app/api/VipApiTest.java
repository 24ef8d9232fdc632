/*
 * Checks that a VIP is bought with coins. The reader pays 300 and keeps 200 of 500, gets a
 * vipFreeTime of 30 and the same end time the VIP query reports. User 10002, with 5 coins, is
 * refused with a balance error and keeps them.
 */
package app.api;

import com.pelverix.enums.UserType;
import com.pelverix.model.VipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VipApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();

    @Test
    public void vipIsPaidWithCoins() throws Exception {
        String id = loginReader().getUserID();
        VipInfo paid = api.payVip(id, 300, UserType.bind);
        assertEquals(id, paid.getUserID());
        assertEquals(30f, paid.getVipFreeTime(), 0.01f);
        assertEquals(200f, loginReader().getAndroidGoldNum(), 0f);
        assertEquals(paid.getVipEndTime(), api.getUserVip(id, UserType.bind).getVipInfo().getVipEndTime());
    }

    @Test
    public void payingVipWithTooFewCoinsIsRefused() throws Exception {
        try {
            api.payVip("10002", 300, UserType.bind);
            fail();
        } catch (Exception e) {
            assertEquals("余额不足", e.getMessage());
        }
        assertEquals(5f, stored("10002").androidGoldNum, 0f);
    }
}
