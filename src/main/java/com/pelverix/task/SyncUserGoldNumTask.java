/*
 * Logs the cached user in again with their stored id, lgaxy and platform values to get a fresh
 * user record. That record then replaces the current user.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.ReaderWebApi;

/** Reloads the user (and so the coin and coupon balance) from the server, e.g. after a recharge. */
public class SyncUserGoldNumTask extends BaseTask {

    private final String userId;

    public SyncUserGoldNumTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Object run() throws Exception {
        User old = UserManager.getUser();
        // The id comparison ignores case. A missing cached user, or one with a different id, fails
        // with UserNeverLoginedException.
        if (old == null || !userId.equalsIgnoreCase(old.getUserID())) throw new UserNeverLoginedException("用户未登录");
        User user = new ReaderWebApi().login(old.getUserID(), old.getLgaxy(), old.getPlatform(), null, "SyncUserGoldNumTask");
        // The fresh record receives the old lgaxy and platform values, keeping what the next login
        // call needs.
        user.setLgaxy(old.getLgaxy());
        user.setPlatform(old.getPlatform());
        UserManager.setUser(user);
        return user;
    }
}
