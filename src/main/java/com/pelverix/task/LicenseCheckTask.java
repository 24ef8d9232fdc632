package com.pelverix.task;

import android.app.Activity;

import com.pelverix.base.BaseTask;

/** The piracy check run by each screen (the same server check as AppCheckTask). */
public class LicenseCheckTask extends BaseTask {

    public LicenseCheckTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Object run() throws Exception {
        // Same server check as AppCheckTask, run with this screen's context and no loading dialog.
        return AppCheckTask.check(getContext());
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
