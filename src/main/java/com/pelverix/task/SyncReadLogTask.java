/*
 * Runs ReadLog.sendReadLog2 in the task's background run and returns true when it finishes without
 * throwing, with no loading indicator.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.ReadLog;

/** Uploads the reading times waiting on the device. */
public class SyncReadLogTask extends BaseTask<Boolean> {

    public SyncReadLogTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        ReadLog.sendReadLog2();
        return true;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
