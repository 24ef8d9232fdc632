/*
 * Checks welfare, daily sign-in, tasks and bean rewards for the reader, user 10001, comparing
 * stored coupon and bean counts before and after each reward. A reward taken once is refused the
 * second time. A temporary user from an anonymous login is refused bean rewards outright.
 */
package app.api;

import com.pelverix.enums.FirstRechargeStatus;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.exception.UserRepeatWelfareRewardException;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Welfare, sign-in and tasks as the app asks for them. */
@RunWith(RobolectricTestRunner.class)
public class WelfareApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();

    @Test
    public void aWelfareIsTakenOnceAndTheFirstRechargeGiftWaitsForARecharge() throws Exception {
        loginReader();
        assertEquals(4, api.getWelfareConfigs().getWelfares().size());
        int coupons = stored("10001").coupon;
        // Welfare 1 adds 100 coupons. After that, both welfare 1 again and welfare 4 are refused
        // with ServerException.
        assertNotNull(api.takeWelfare(1));
        assertEquals(coupons + 100, stored("10001").coupon);
        for (int type : new int[]{1, 4}) {
            try {
                api.takeWelfare(type);
                fail("welfare " + type);
            } catch (ServerException refused) {
            }
        }
        // With no recharge made, the first-recharge gift stays un_completed. With no reading time,
        // the coupon exchange returns false.
        assertEquals(FirstRechargeStatus.un_completed, api.getFirstRechargeStatus("10001"));
        assertNotNull(api.getWelfareCards());
        assertFalse("no reading time to exchange", api.exchangeTimeCoupon());
    }

    @Test
    public void signInOncePerDayAndTasks() throws Exception {
        loginReader();
        // A second sign-in on the same day must throw, and the sign details then report status 1.
        assertNotNull(api.sign("10001"));
        try {
            api.sign("10001");
            fail("one sign-in a day");
        } catch (Exception again) {
        }
        assertEquals("1", api.getSignDetails("10001").getStatus());
        assertNotNull(api.getSignLuckyDetail("10001"));
        assertEquals(2, api.getSignLuckyPrizes().size());
        // Reporting task 1 is expected to pay 5 coupons in the reply map.
        assertEquals(5, (int) api.reportTaskSuccess("10001", "1").get("coupon"));
        assertNotNull(api.getPickGoldConfig());
        assertFalse(api.hasTakenWechatPublic());
    }

    @Test
    public void beanRewardsRefuseTemporaryUsersAndRepeats() throws Exception {
        // Logging in with an empty name and a null password gives a temporary user, and
        // getWelfareReward refuses it with UserNotReallyValid.
        UserManager.setUser(api.login("", null, "youloft", null, "test"));
        try {
            api.getWelfareReward(1);
            fail();
        } catch (UserNotReallyValid temporary) {
        }
        loginReader();
        assertEquals(2, api.getBeansWelfares("").size());
        // Reward 1 adds 10 beans and is refused with UserRepeatWelfareRewardException on the
        // second claim.
        int beans = stored("10001").bean;
        assertNotNull(api.getWelfareReward(1));
        assertEquals(beans + 10, stored("10001").bean);
        try {
            api.getWelfareReward(1);
            fail();
        } catch (UserRepeatWelfareRewardException repeat) {
        }
    }
}
