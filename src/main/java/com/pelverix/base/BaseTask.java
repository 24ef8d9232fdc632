package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.account.AccountUtils;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.RoboGuice;

/**
 * A piece of work started with {@link #execute()}: {@link #run()} runs off the UI thread (retried up
 * to {@link #getMaxRetries()} times), then onSuccess or onException, and onFinally, run on it.
 */
public abstract class BaseTask<T> {

    /**
     * A cached pool gives every task a thread, reusing idle ones, with no cap on how many run at
     * once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    protected String logTag = getClass().getSimpleName();
    private final Context context;

    public BaseTask(Context context) {
        this.context = context;
        // This injection runs inside the base constructor, before subclass field initializers. An
        // injected subclass field that also has an initializer is overwritten by that initializer.
        RoboGuice.getInjector(context).injectMembers(this);
    }

    /** The work itself; its result goes to onSuccess. */
    protected abstract Object run() throws Exception;

    public void execute() {
        try {
            // This runs on the calling thread. If it fails, run() is skipped and no dialog is
            // shown, but onException and onFinally still run right away.
            onPreExecute();
        } catch (Exception e) {
            deliver(null, e, null);
            return;
        }
        // The dialog is shown only when the task asks for it and the context is a BaseActivity.
        final AlertDialog loading = isShowLoading() && context instanceof BaseActivity
                ? ((BaseActivity) context).showProgressDialog("") : null;
        if (loading != null) loading.setCancelable(isCancelable());
        EXECUTOR.execute(() -> {
            Object result = null;
            Exception error = null;
            // run() is tried getMaxRetries() + 1 times, so a value of 2 allows up to 3 runs. Only
            // the last failure is kept.
            for (int i = 0; i <= getMaxRetries(); i++) {
                try {
                    result = run();
                    // A success after earlier failures clears their error.
                    error = null;
                    break;
                } catch (Exception e) {
                    error = e;
                }
            }
            final Object r = result;
            final Exception err = error;
            // All callbacks and the dialog closing happen on the main thread.
            UI.post(() -> deliver(r, err, loading));
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result, Exception error, AlertDialog loading) {
        try {
            if (error == null) onSuccess((T) result);
            else onException(error);
        } catch (Exception e) {
            // If onException itself throws here, the finally block still runs and the exception
            // then leaves deliver.
            onException(e);
        } finally {
            if (loading != null) ((BaseActivity) context).closeProgressDialog();
            onFinally();
        }
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(T result) throws Exception {
    }

    /** Logs the error; a task that showed loading (one the user is waiting for) also shows its message. */
    protected void onException(Exception e) throws RuntimeException {
        handleException(e);
        // The message is toasted only when it is non-empty.
        if (isShowLoading() && StringUtil.isNotEmpty(e.getMessage())) ToastUtil.show(context, e.getMessage());
    }

    protected void onFinally() throws RuntimeException {
    }

    protected boolean isShowLoading() {
        return true;
    }

    protected boolean isCancelable() {
        return true;
    }

    protected int getMaxRetries() {
        // 0 means run() is attempted once.
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public static void handleException(Exception e) {
        LogUtil.e("BaseTask", "task failed", e);
    }

    protected String normalizeUserId(String userId) {
        // null becomes the empty string.
        return userId == null ? "" : userId.trim();
    }

    protected Account getAccount(AccountManager accountManager) {
        return AccountUtils.getAccount(accountManager);
    }

    /** Restores the user saved under the system account as the logged-in user. */
    protected boolean loginWithAccount(AccountManager accountManager, Account account, UserDao userDao) {
        User user = userDao.findUser(account.name);
        if (user == null) return false;
        // The account's password becomes the user's lgaxy, the same value that saveUserAccount
        // passes to AccountUtils.saveAccount.
        user.setLgaxy(accountManager.getPassword(account));
        UserManager.setUser(user);
        return true;
    }

    /** Saves the user to the database, the system account and UserManager. */
    protected void saveUserAccount(User user, String loginId, AccountManager accountManager, UserDao userDao) {
        // The database and UserManager are updated before the account, so a failed account save
        // leaves the login in place.
        userDao.saveUser(user);
        UserManager.setUser(user);
        try {
            AccountUtils.saveAccount(accountManager, user.getUserID(), user.getLgaxy());
        } catch (SecurityException e) {
            handleException(e); // no authenticator for the account type: the login stands without it
        }
    }
}
