// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.core.sdk.event.NetWorkEvent;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

/**
 * Base screen: content from getContentView() under an optional action bar (onActionBarCreate), a
 * UI-thread message handler, and the event bus: live activities and their fragments receive the
 * events addressed to them in executeEvent.
 */
public abstract class BaseActivity extends RoboActivity implements MessageSendListener {

    private static final List<BaseActivity> LIVE = new ArrayList<>();

    protected String tag = getClass().getSimpleName();
    protected ViewGroup mGlobalView;
    private ActionBarMenu actionBarMenu;
    private ProgressDialog progressDialog;
    private volatile boolean selfDestroyed = false;
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        executeMessage(msg);
        return true;
    });

    static void dispatch(BaseEvent event) {
        List<BaseActivity> live;
        synchronized (LIVE) {
            live = new ArrayList<>(LIVE);
        }
        for (BaseActivity activity : live) {
            if (event.isFor(activity.getLocation())) {
                activity.executeEvent(event);
            }
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof EventReceiver && event.isFor(findLocation(fragment.getClass()))) {
                    ((EventReceiver) fragment).executeEvent(event);
                }
            }
        }
    }

    public static Location findLocation(Class<?> clazz) {
        return new Location(clazz.getName());
    }

    /** Finishes every live activity. */
    public static void exit() {
        List<BaseActivity> live;
        synchronized (LIVE) {
            live = new ArrayList<>(LIVE);
        }
        for (BaseActivity activity : live) {
            activity.finish();
        }
    }

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (LIVE) {
            LIVE.add(this);
        }
        LinearLayout global = new LinearLayout(this);
        global.setOrientation(LinearLayout.VERTICAL);
        mGlobalView = global;
        ActionBarMenu menu = onActionBarCreate();
        if (menu != null) {
            ViewGroup bar = (ViewGroup) inflateActionBarView();
            menu.attach(this, bar);
            actionBarMenu = menu;
            global.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = getLayoutInflater().inflate(getContentView(), global, false);
        global.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(global);
    }

    /** The new intent becomes the activity's intent. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        selfDestroyed = true;
        synchronized (LIVE) {
            LIVE.remove(this);
        }
        handler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        super.onDestroy();
    }

    /** The action bar this screen wants, or null for none. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    /** The container the action bar is built in. */
    protected View inflateActionBarView() {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        return bar;
    }

    public void onActionBarClick(View v) {
    }

    protected void onGoBack() {
        finish();
    }

    protected final ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    protected final ViewGroup getGlobalView() {
        return mGlobalView;
    }

    public Location getLocation() {
        return findLocation(getClass());
    }

    public boolean isSelfDestoryed() {
        return selfDestroyed;
    }

    @Override
    public void sendEvent(BaseEvent event) {
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    public void executeEvent(BaseEvent event) {
        if (event instanceof NetWorkEvent) {
            onNetworkStateChanged((NetWorkEvent) event);
        }
    }

    protected void onNetworkStateChanged(NetWorkEvent netWorkEvent) {
    }

    public void executeMessage(Message msg) {
    }

    public void postRunOnUi(UITask task) {
        handler.post(task);
    }

    protected void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    protected void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected void removeMessage(int what) {
        handler.removeMessages(what);
    }

    /** Throws when not called on the UI thread. */
    protected void checkRunOnUI() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the UI thread");
        }
    }

    public AlertDialog showProgressDialog(String msg) {
        if (isFinishing() || selfDestroyed) {
            return null;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    protected void showNetWorkDialog(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("设置", (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Reports the view's size once it has been laid out. */
    protected void calcViewSize(final View view, final OnViewSizeConfirmed callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 || view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
                }
            }
        });
    }
}
