package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.util.UserManager;

/** After a VIP purchase: reloads the VIP state the reader's buy icon depends on. */
public class RefreshBookTask extends BaseTask {

    public RefreshBookTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        // The result is always null; only the VIP sync matters.
        UserLoginTask.syncVipInfo(UserManager.getUserId(), true);
        return null;
    }
}
