/*
 * Checks the account tasks against the local book server that ApiServerBase provides: login, user
 * reload, restore from the system account and change of phone number. Each helper wraps one task
 * in an anonymous subclass that fills a Wait.Outcome. onFinally sets done, so await returns after
 * success or failure. loader and check leave the created task reachable, so the test can read its
 * state afterwards: getUserFrom for loader and getAccountName for check. Assertions compare the
 * app's UserManager, UserDao and AccountManager state, or the server's store, with what each task
 * should have left behind.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.pelverix.account.AccountUtils;
import com.pelverix.base.Wait;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiServerBase;
import app.api.ReaderWebApi;
import bookserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account tasks: login, reload, restore from the system account, change of phone number. */
@RunWith(RobolectricTestRunner.class)
public class UserTasksTest extends ApiServerBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * super.onSuccess runs first, so the task's own handling of the logged-in user is done before
     * the test reads UserManager, UserDao or the system account.
     */
    private static Wait.Outcome login(String uid, String pwd) throws Exception {
        final Wait.Outcome out = new Wait.Outcome();
        new UserLoginTask(app(), uid, pwd, "test") {
            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                out.result = result;
            }

            @Override
            protected void onException(Exception e) {
                out.error = e;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        return out.await();
    }

    /**
     * Returns the task unstarted so the caller can keep it and read getUserFrom after await.
     */
    private static UserLoadTask loader(boolean force, final Wait.Outcome out) {
        return new UserLoadTask(app(), force) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onException(Exception e) {
                out.error = e;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        };
    }

    /**
     * The one-element array hands the created anonymous task back to the caller, who reads
     * getAccountName from it after the check.
     */
    private static Wait.Outcome check(final AccountCheckTask[] task) throws Exception {
        final Wait.Outcome out = new Wait.Outcome();
        task[0] = new AccountCheckTask(app()) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        };
        task[0].execute();
        return out.await();
    }

    private static Wait.Outcome changeTel(String oldTel, String newTel, String code) throws Exception {
        final Wait.Outcome out = new Wait.Outcome();
        new CredentialLoginTask(app(), oldTel, newTel, code) {
            @Override
            protected void onSuccess(Object result) {
                out.result = result;
            }

            @Override
            protected void onException(Exception e) {
                out.error = e;
            }

            @Override
            protected void onFinally() {
                out.done = true;
            }
        }.execute();
        return out.await();
    }

    @Test
    public void namedLoginSavesTheUserItsAccountAndVipInfo() throws Exception {
        // VIP info for another user is set first; the wait below passes only once login replaces
        // it with user 10001's.
        VipInfo another = new VipInfo();
        another.setUserID("10002");
        UserManager.setVipInfo(another);
        User user = (User) login("reader", "read123").result;
        assertEquals("10001", user.getUserID());
        assertFalse(UserManager.getUser().isTempUser());
        assertEquals("10001", UserManager.getUser().getUserID());
        // getLgaxy holds the password given at login, 'read123', as stored in UserDao.
        assertEquals("read123", new UserDao().findUser("10001").getLgaxy());
        assertEquals("10001", AccountUtils.getAccount(AccountManager.get(app())).name);
        Wait.until("the VIP info of the user is fetched, not another user's fresh one",
                () -> UserManager.getVipInfo() != null && "10001".equals(UserManager.getVipInfo().getUserID()));
    }

    @Test
    public void wrongPasswordOrUnknownNameIsRefusedAndNoUserIsSaved() throws Exception {
        // Clearing the user first lets the final assertNull prove that neither failed login saved
        // one.
        UserManager.setUser(null);
        assertEquals("密码错误", login("reader", "wrong").error.getMessage());
        assertEquals("无效的用户名", login("nobody", "x").error.getMessage());
        assertNull(UserManager.getUser());
    }

    @Test
    public void forcedReloadLogsInAgainUnforcedReadsTheCache() throws Exception {
        login("reader", "read123");
        // The coupon is changed on the server only, so 77 can appear only through a reload from
        // the server.
        server.getStore().user("10001").coupon = 77;

        Wait.Outcome out = new Wait.Outcome();
        UserLoadTask forced = loader(true, out);
        forced.execute();
        User fresh = (User) out.await().result;
        assertEquals(UserFrom.Server, forced.getUserFrom());
        assertEquals(77, fresh.getCoupon());
        assertEquals("the password is kept for the next reload", "read123", fresh.getLgaxy());
        assertEquals(77, new UserDao().findUser("10001").getCoupon());

        // The server now says 5, but the unforced reload returns the cached 77 and reports
        // UserFrom.Locale.
        server.getStore().user("10001").coupon = 5;
        out = new Wait.Outcome();
        UserLoadTask cached = loader(false, out);
        cached.execute();
        assertEquals(77, ((User) out.await().result).getCoupon());
        assertEquals(UserFrom.Locale, cached.getUserFrom());

        // With no user set, even a forced reload fails with UserNeverLoginedException.
        UserManager.setUser(null);
        out = new Wait.Outcome();
        loader(true, out).execute();
        assertTrue(out.await().error instanceof UserNeverLoginedException);
    }

    @Test
    public void accountCheckRestoresTheLoginFromTheSystemAccount() throws Exception {
        login("reader", "read123");
        // The user is cleared while the system account from the login stays, so the check must
        // restore the login from that account.
        UserManager.setUser(null);
        AccountCheckTask[] task = new AccountCheckTask[1];
        assertEquals(Boolean.TRUE, check(task).result);
        assertEquals("10001", task[0].getAccountName());
        assertEquals("read123", UserManager.getUser().getLgaxy());

        AccountManager accounts = AccountManager.get(app());
        // With every account removed the check returns FALSE, and the name reads "unknow", spelled
        // as it stands.
        for (Account a : AccountUtils.getAccounts(accounts)) accounts.removeAccountExplicitly(a);
        assertEquals(Boolean.FALSE, check(task).result);
        assertEquals("unknow", task[0].getAccountName());
    }

    @Test
    public void changeOfPhoneNumberMapsTheServerCodes() throws Exception {
        Store store = server.getStore();
        ReaderWebApi api = new ReaderWebApi();
        String tel = "13900000009";
        assertTrue(api.sendValidCode(SettingService.getIdfa(), tel));
        // The code the server issued is read from its store, as the user would receive it by SMS.
        String code = store.smsCodes.get(tel);

        // Appending "0" gives a wrong code; an empty code and an unknown old number each map to
        // their own server message.
        assertEquals("验证码错误!", changeTel("13800000001", tel, code + "0").error.getMessage());
        assertEquals("params is Exception!", changeTel("13800000001", tel, "").error.getMessage());
        assertEquals("服务器异常!", changeTel("13000000000", tel, code).error.getMessage());
        assertEquals(Boolean.TRUE, changeTel("13800000001", tel, code).result);
        assertEquals(tel, store.user("10001").tel);

        assertTrue(api.sendValidCode(SettingService.getIdfa(), "13800000002"));
        // Moving to a number that already belongs to a user is refused with its own message, even
        // when the code is right.
        assertEquals("用户已经存在!", changeTel(tel, "13800000002", store.smsCodes.get("13800000002")).error.getMessage());
    }
}
