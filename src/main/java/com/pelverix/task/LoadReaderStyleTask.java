/*
 * Reads the stored reader style from the progress database and returns a newly constructed
 * ReaderStyle when none is stored, so the result is never null.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.ProgressDao;

/** The saved reader style, or the default one. */
public class LoadReaderStyleTask extends BaseTask<ReaderStyle> {

    public LoadReaderStyleTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        ReaderStyle style = new ProgressDao().getReaderStyle();
        return style != null ? style : new ReaderStyle();
    }
}
