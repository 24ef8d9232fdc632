// Stands in for Umeng push: no service behind it; registration hands out a device token kept on the device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private String messageChannel;
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setMessageChannel(String channel) {
        messageChannel = channel;
    }

    public String getMessageChannel() {
        return messageChannel;
    }

    /** The app key from the manifest meta-data UMENG_APPKEY, as the SDK reads it. */
    public String getMessageAppkey() {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null ? meta.getString("UMENG_APPKEY") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Answers on a worker thread, as the SDK does, with this device's token (made once, then kept). */
    public void register(final IUmengRegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
                String token = sp.getString("device_token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("device_token", token).apply();
                }
                callback.onSuccess(token);
            }
        }, "umeng-register").start();
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushCheck(boolean check) {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    /**
     * Ignored in this stub; the real SDK keeps these quiet hours and holds back notifications
     * during them.
     */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    /**
     * Dropped in this stub: the real SDK passes arriving messages to this handler, but here none
     * arrive.
     */
    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    /** The handler a notification click goes to (see UmengNotificationClickHandler.handleMessage). */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /**
     * Reports success at once without turning anything off, while the real SDK first turns push
     * off for this device.
     */
    public void disable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void onAppStart() {
    }
}
