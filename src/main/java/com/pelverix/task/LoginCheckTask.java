/*
 * Authenticates against the system account through AccountAuthenticatedTask and yields the account
 * name as the user id. A UserNeverLoginedException gets special handling when prompting is on and
 * the context is an Activity. It shows a confirm dialog whose OK opens the login screen and whose
 * cancel forwards to the dismiss callback. Every other failure goes to the base exception
 * handling.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNeverLoginedException;

/**
 * Gives the logged-in user's id; without a login of the needed level it offers the login screen
 * (when asked to), and a refusal goes to the dismiss callback.
 */
public class LoginCheckTask extends AccountAuthenticatedTask {

    /**
     * When false, a missing login is passed to the base exception handling instead of raising a
     * dialog.
     */
    private final boolean promptLogin;

    /**
     * This constructor prompts for login by default.
     */
    public LoginCheckTask(Context context) {
        this(context, true);
    }

    public LoginCheckTask(Context context, boolean promptLogin) {
        super(context);
        this.promptLogin = promptLogin;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return account.name;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }

    /**
     * Subclasses override this to learn that the user declined to log in. With the default null, a
     * cancel does nothing further.
     */
    protected ProxyOnDismissListener.DialogCloseCallBack getDismissCallBack() {
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The Activity check guards the cast below, since the dialog and startActivity are run on
        // that Activity.
        if (!(e instanceof UserNeverLoginedException) || !promptLogin || !(getContext() instanceof Activity)) {
            super.onException(e);
            return;
        }
        final Activity activity = (Activity) getContext();
        SupperActivity.showConfirmDialog(activity, "提示", "请先登录", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                activity.startActivity(LoginActivityNew.getLaunchIntent(activity));
            }

            @Override
            public void onCancel(Bundle bundle) {
                if (getDismissCallBack() != null) getDismissCallBack().onDismiss(activity, bundle);
            }
        }, "取消", "去登录");
    }
}
