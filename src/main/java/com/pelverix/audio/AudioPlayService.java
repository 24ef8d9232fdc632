/*
 * Android service that owns the single static AudioPlayer: onCreate makes it and registers for app
 * events, and onDestroy unregisters, stops it and clears it. A WHAT_PLAY_AUDIO event plays the
 * book of the open reader, looked up through BookReadingActivityNew. Other screens reach the
 * player through getPlayer and stop everything through exit.
 */
package com.pelverix.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.EventReceiver;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderCallback;
import com.pelverix.service.SettingService;

/**
 * Keeps the audiobook player alive while it runs; {@link #getPlayer()} is null when it is stopped.
 * WHAT_PLAY_AUDIO plays the book of the open reader.
 */
public class AudioPlayService extends Service implements EventReceiver {
    /**
     * Static so screens such as AudioPlayActivity reach it without binding; volatile so a read
     * from another thread sees the latest assignment.
     */
    private static volatile AudioPlayer player;

    public static AudioPlayer getPlayer() {
        return player;
    }

    /** Stops playback and the service. */
    public static void exit(Context context) {
        // Reads the field once, so an onDestroy that clears it between the check and the call
        // cannot cause a null dereference.
        AudioPlayer current = player;
        if (current != null) {
            current.stop();
        }
        context.stopService(new Intent(context, AudioPlayService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new AudioPlayer();
        SupperApplication.getDefaultMessageSender().register(this);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        ReaderCallback reader = BookReadingActivityNew.getReaderListener();
        // Ignored when no reader is open, since there is then no book to play.
        if (event.getWhat() == SettingService.WHAT_PLAY_AUDIO && reader != null) {
            player.play(new AudioPlayer.AudioItem(reader.getBook()));
        }
    }

    @Override
    public void onDestroy() {
        SupperApplication.getDefaultMessageSender().unregister(this);
        player.stop();
        // Cleared so getPlayer reports the stopped state.
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started rather than bound: no binder is offered.
        return null;
    }
}
