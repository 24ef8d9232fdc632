/*
 * Requires a cached logged-in user, refreshes that user's VIP state from the server through
 * UserLoginTask.syncVipInfo, and returns the same cached user object.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/** Reloads the logged-in user's VIP state from the server. */
public class LoadUserInfoTask extends BaseTask {

    public LoadUserInfoTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        User user = UserManager.getUser();
        // Without a cached user it fails with UserNeverLoginedException before any sync is
        // attempted.
        if (user == null) throw new UserNeverLoginedException("用户未登录");
        UserLoginTask.syncVipInfo(user.getUserID(), true);
        return user;
    }
}
