package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.ReadLog;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.util.UsageTimer;
import com.pelverix.util.UserManager;

/** Start-of-session work: marks the app running and sends the stats and read times left waiting. */
public class AppLaunchTask extends BaseTask<Void> {

    public AppLaunchTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        // The running flag and the usage timer are set before the uploads, so a failing upload
        // leaves them set.
        UserManager.setAppRunning(true);
        UsageTimer.start();
        SFHelper.submitForStatRecord();
        ReadLog.sendReadLog2();
        return null;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
