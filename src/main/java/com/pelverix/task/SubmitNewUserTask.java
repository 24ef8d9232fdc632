/*
 * Sends the logged-in user's id and the stored big tag type to the server as the reading
 * preference. Returns true once the call completes without throwing.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.ReaderWebApi;

/** Sends a new user's reading preference (the chosen big tag type) to the server. */
public class SubmitNewUserTask extends BaseTask {

    protected String tag = "SubmitNewUserTask";

    public SubmitNewUserTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        User user = UserManager.getUser();
        // With no logged-in user it fails with UserNeverLoginedException before any request is
        // made.
        if (user == null) throw new UserNeverLoginedException("用户未登录");
        new ReaderWebApi().updatePerfId(user.getUserID(), UserManager.getBigTagType());
        return true;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
