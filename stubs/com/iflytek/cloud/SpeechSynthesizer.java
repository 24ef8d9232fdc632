// Stands in for iFlytek MSC: the synthesizer. It makes no sound; it takes as long as reading the text would
// (about 200 ms a character at speed 50) and calls the listener on the main thread as the engine does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static SpeechSynthesizer synthesizer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener listener;
    private Runnable completion;
    private long endTime;
    private long remaining;
    private boolean paused;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener l) {
        stopSpeaking();
        listener = l;
        final int length = text == null ? 0 : text.length();
        completion = new Runnable() {
            @Override
            public void run() {
                completion = null;
                // Progress is reported once, at 100, and onBufferProgress is never called, unlike
                // the real engine, which reports both while it speaks.
                l.onSpeakProgress(100, 0, length);
                l.onCompleted(null);
            }
        };
        int speed = 50;
        try {
            speed = Math.max(1, Integer.parseInt(params.get("speed")));
        } catch (NumberFormatException e) {
            // not set: the engine's default speed
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSpeakBegin();
            }
        });
        schedule(length * 10000L / speed);
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (completion != null && !paused) {
            handler.removeCallbacks(completion);
            remaining = Math.max(0, endTime - SystemClock.uptimeMillis());
            paused = true;
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (completion != null && paused) {
            schedule(remaining);
            listener.onSpeakResumed();
        }
    }

    public void stopSpeaking() {
        if (completion != null) {
            handler.removeCallbacks(completion);
            completion = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }

    private void schedule(long duration) {
        paused = false;
        endTime = SystemClock.uptimeMillis() + duration;
        handler.postAtTime(completion, endTime);
    }
}
