// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/** Application base: the default event sender, a UI-thread poster, network-change events and the crash log. */
public class BaseApplication extends Application {

    private static final DefaultMessageSenderListenerImpl SENDER = new DefaultMessageSenderListenerImpl();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static DefaultMessageSenderListenerImpl getDefaultMessageSender() {
        return SENDER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isRecordErrLog()) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                recordErrLog(e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean available = NetworkUtil.isAvailable(context);
                NetWorkEvent.NetWorkType type = !available ? NetWorkEvent.NetWorkType.none
                        : NetworkUtil.isWifi(context) ? NetWorkEvent.NetWorkType.wifi : NetWorkEvent.NetWorkType.mobile;
                SENDER.sendEvent(new NetWorkEvent(available, type));
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** Whether uncaught exceptions are appended to files/err_log.txt. */
    protected boolean isRecordErrLog() {
        return false;
    }

    private void recordErrLog(Throwable e) {
        try (FileWriter writer = new FileWriter(new File(getFilesDir(), "err_log.txt"), true)) {
            writer.write(new Date() + "\n" + ExceptionUtil.getStackTrace(e) + "\n");
        } catch (IOException | RuntimeException ignored) {
        }
    }

    public void postRunOnUi(UITask task) {
        uiHandler.post(task);
    }
}
