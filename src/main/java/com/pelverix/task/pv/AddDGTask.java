package com.pelverix.task.pv;

import com.core.sdk.core.LogUtil;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.service.SettingService;

import app.api.ReaderWebApi;

/** Reports a user action on a book (read, buy, collect, comment) to the server, in the background. */
public class AddDGTask {

    public static void submit(final String bookId, final ACTION_TYPE type, final String requestId) {
        // Each call starts its own thread, so the caller never waits. Failures are only logged.
        new Thread(() -> {
            try {
                new ReaderWebApi().uploadDgMessage(SettingService.getImei(), bookId, type, 1, "", requestId);
            } catch (Exception e) {
                LogUtil.e("AddDGTask", "submit failed", e);
            }
        }, "AddDGTask").start();
    }
}
