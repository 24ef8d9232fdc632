/*
 * Exercises the account calls of ReaderWebApi against the local server that ApiServerBase starts.
 * It covers anonymous login, SMS-code registration followed by password login, captcha-checked
 * registration, and refusal of an SMS request signed with a different salt. Codes and captchas are
 * read back from the server's store, not received.
 */
package app.api;

import com.pelverix.exception.ServerException;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends ApiServerBase {

    private final ReaderWebApi api = new ReaderWebApi();

    @Test
    public void temporaryUserThenPhoneAccountBySmsCode() throws Exception {
        // An empty user name logs in as a temporary user, and a second login with the same
        // arguments returns the same user id.
        User temp = api.login("", null, "youloft", null, "test");
        assertTrue(temp.isTempUser());
        assertEquals(temp.getUserID(), api.login("", null, "youloft", null, "test").getUserID());

        String tel = "13900000009";
        assertTrue(api.sendValidCode(SettingService.getIdfa(), tel));
        // The SMS code that the server stored for this number is fed back to complete the
        // registration.
        assertTrue(api.registerByTel(tel, "pw9", server.getStore().smsCodes.get(tel)));
        User user = api.login(tel, "pw9", "youloft", null, "test");
        assertFalse(user.isTempUser());
        assertEquals(tel, user.getTel());
        try {
            api.login(tel, "wrong", "youloft", null, "test");
            fail();
        } catch (Exception e) {
            // A wrong password surfaces as an exception that carries the server's message text.
            assertEquals("密码错误", e.getMessage());
        }
    }

    @Test
    public void registerChecksTheTypedCaptcha() throws Exception {
        assertNotNull(api.getCaptchaImage());
        try {
            // "0000x" is not the issued captcha, so registration must fail with YZMErrorException.
            api.register("newreader", "pw", "", "新书友", "0000x");
            fail();
        } catch (YZMErrorException expected) {
        }
        // A fresh captcha is requested before each attempt; onlyCaptcha reads the first value in
        // the server's captcha map.
        api.getCaptchaImage();
        assertTrue(api.register("newreader", "pw", "", "新书友", onlyCaptcha()));
        api.getCaptchaImage();
        try {
            // Registering the same name a second time with a valid captcha must fail with some
            // other error, whose message starts with "error".
            api.register("newreader", "pw", "", "新书友", onlyCaptcha());
            fail();
        } catch (YZMErrorException e) {
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("error"));
        }
    }

    @Test(expected = ServerException.class)
    public void smsCodeWithABadSignIsRefused() throws Exception {
        // The salt is swapped for this one call only, and the server must refuse the request. The
        // finally block restores the salt that ApiServerBase sets, so later tests are unaffected.
        System.setProperty("pelverix.salt", "another-salt");
        try {
            api.sendValidCode(SettingService.getIdfa(), "13900000008");
        } finally {
            System.setProperty("pelverix.salt", "test-salt");
        }
    }

    private static String onlyCaptcha() {
        return server.getStore().captchas.values().iterator().next();
    }
}
