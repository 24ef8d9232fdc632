package com.pelverix.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the audiobook player alive while it runs; {@link #getPlayer()} is null when it is stopped.
 */
public class AudioPlayService extends Service {
    private static volatile AudioPlayer player;

    public static AudioPlayer getPlayer() {
        return player;
    }

    /** Stops playback and the service. */
    public static void exit(Context context) {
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
    }

    @Override
    public void onDestroy() {
        player.stop();
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
