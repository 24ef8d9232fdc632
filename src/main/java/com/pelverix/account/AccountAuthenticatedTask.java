/*
 * Base for background tasks that must run with the app's system account. run looks up the account,
 * enforces the login level and stores the account password as the auth token, then calls the
 * subclass's run(Account). A missing account always fails with UserNeverLoginedException. At HIGH
 * level, a missing or temporary user fails the same way.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/** A task that needs the system account: it fails with UserNeverLoginedException without one. */
public abstract class AccountAuthenticatedTask<T> extends BaseTask<T> {

    /** NORMAL accepts any account (a temporary user too); HIGH needs a real, non-temporary user. */
    public enum CHECK_LOGIN_LEVEL {
        HIGH, NORMAL
    }

    private String authToken;

    public AccountAuthenticatedTask(Context context) {
        super(context);
    }

    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public boolean isAutoSyncAllowed() {
        return true;
    }

    protected boolean isRetryable() {
        return true;
    }

    @Override
    protected int getMaxRetries() {
        // One retry when isRetryable is true, none otherwise; subclasses change this by overriding
        // isRetryable.
        return isRetryable() ? 1 : 0;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserId() {
        User user = UserManager.getUser();
        return user == null ? null : user.getUserID();
    }

    @Override
    protected Object run() throws Exception {
        AccountManager accountManager = AccountManager.get(getContext());
        Account account = getAccount(accountManager);
        User user = UserManager.getUser();
        // NORMAL only needs the system account. HIGH also needs a logged-in user who is not
        // temporary.
        if (account == null || (getCheckLoginLevel() == CHECK_LOGIN_LEVEL.HIGH && (user == null || user.isTempUser()))) {
            throw new UserNeverLoginedException("请先登录");
        }
        // Stored before run(account) so subclasses can read it through getAuthToken.
        authToken = accountManager.getPassword(account);
        return run(account);
    }

    /** The work, with the authenticated account. */
    protected abstract Object run(Account account) throws Exception;
}
