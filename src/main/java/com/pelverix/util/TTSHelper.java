/*
 * Wraps an iFlytek SpeechSynthesizer with a play state and a queue of page records for reading
 * aloud. The constructor creates the engine and applies the saved voice and speed from
 * UserManager, and callers mark it ready through setInitialized. play() takes the next queued
 * record when none is current, and startSpeaking() passes either a one-off text or the current
 * record's content, with the current listener, to the engine. pause, stop and release move the
 * status, and many methods are aliases that share the same fields.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Reading aloud with the iFlytek engine: a queue of page records, the one being spoken (which the
 * reader highlights), and the play state.
 */
public class TTSHelper {

    public enum PlayStatus {
        none, playing, paused
    }

    private final SpeechSynthesizer synthesizer;
    private SynthesizerListener listener;
    /**
     * Changes only in startSpeaking (to playing, on code 0), play's resume, pause and stop; the
     * engine's callbacks do not touch it here.
     */
    private PlayStatus status = PlayStatus.none;
    private boolean initialized;
    /**
     * Starts empty. setQueue replaces it with the caller's queue, which play() then polls.
     */
    private Queue<PageInfoPositionRecord> queue = new LinkedList<>();
    private PageInfoPositionRecord currentRecord;
    /**
     * One-off text for the next startSpeaking; it is cleared once used.
     */
    private String text;

    public TTSHelper(Context context, SynthesizerListener listener, InitListener initListener) {
        this.listener = listener;
        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
        // Voice and speed come from saved settings, whose defaults are "xiaoyan" and 50.
        setSpeaker(UserManager.getDefaultSpeaker());
        setSpeed(UserManager.getTtsSpeed());
    }

    public void setSynthesizerListener(SynthesizerListener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReady() {
        return initialized;
    }

    /**
     * Set by the caller; nothing here sets it true, and release() sets it false.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setSpeaker(String voiceName) {
        synthesizer.setParameter("voice_name", voiceName);
    }

    public void setSpeed(int speed) {
        // The engine takes parameters as strings, so 50 is passed as "50".
        synthesizer.setParameter("speed", String.valueOf(speed));
    }

    public void setQueue(Queue<PageInfoPositionRecord> queue) {
        this.queue = queue;
    }

    public boolean hasQueue() {
        return queue != null && !queue.isEmpty();
    }

    public Queue<PageInfoPositionRecord> getTextQueue() {
        return queue;
    }

    public PageInfoPositionRecord getCurrentRecord() {
        return currentRecord;
    }

    public PageInfoPositionRecord getHighlightRange() {
        return currentRecord;
    }

    public void setCurrentRecord(PageInfoPositionRecord record) {
        currentRecord = record;
    }

    /**
     * Also loads the record's text, so the next startSpeaking speaks it; setCurrentRecord alone
     * leaves any pending one-off text in place.
     */
    public void setSpeakRecord(PageInfoPositionRecord record) {
        currentRecord = record;
        text = record.getContent();
    }

    public void setSpeakText(String text) {
        this.text = text;
    }

    /** Speaks the text set last, else the current record; 0 or the engine's error code. */
    public int startSpeaking() {
        // Pending text comes first, then the current record's content, else null. After
        // speak("x"), for example, a later call with no new text speaks the current record.
        String t = text != null ? text : currentRecord != null ? currentRecord.getContent() : null;
        // Cleared before the engine call, so the one-off text is used once even when the start
        // fails.
        text = null;
        int code = synthesizer.startSpeaking(t, listener);
        // A non-zero code leaves the status unchanged.
        if (code == 0) status = PlayStatus.playing;
        return code;
    }

    public void speak(String text) {
        setSpeakText(text);
        startSpeaking();
    }

    /** Resumes after a pause, else speaks the current record (the queue's next one when there is none). */
    public void play() {
        // After a pause the engine resumes where it stopped rather than restarting the record.
        if (status == PlayStatus.paused) {
            synthesizer.resumeSpeaking();
            status = PlayStatus.playing;
            return;
        }
        // A record that is already current is spoken again; the queue is polled only when none is
        // set.
        if (currentRecord == null && hasQueue()) currentRecord = queue.poll();
        startSpeaking();
    }

    public void start() {
        play();
    }

    public void pause() {
        synthesizer.pauseSpeaking();
        status = PlayStatus.paused;
    }

    public void stop() {
        synthesizer.stopSpeaking();
        status = PlayStatus.none;
    }

    public void stopSpeaking() {
        stop();
    }

    public boolean isSpeaking() {
        return status == PlayStatus.playing;
    }

    public boolean isPlaying() {
        return isSpeaking();
    }

    public boolean isRunning() {
        return isSpeaking();
    }

    public boolean isPaused() {
        return status == PlayStatus.paused;
    }

    public PlayStatus getPlayStatus() {
        return status;
    }

    public void release() {
        stop();
        // Destroys the engine after stopping it. The synthesizer field is final and is not
        // recreated here.
        synthesizer.destroy();
        initialized = false;
    }

    /** Offers to set up the speech engine component, which reading aloud needs (error 21001). */
    public static void showInstallDialog(Activity activity) {
        SupperActivity.showConfirmDialog(activity, "提示", "朗读需要安装语音组件，是否前往安装？", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                // Opens the engine's settings only when SpeechUtility has been created; otherwise
                // OK does nothing.
                if (SpeechUtility.getUtility() != null) SpeechUtility.getUtility().openEngineSettings(null);
            }

            @Override
            public void onCancel(Bundle bundle) {
            }
        }, "取消", "安装");
    }

    public static void showInstallTip(Activity activity) {
        showInstallDialog(activity);
    }

    public static void promptInstallComponent(Activity activity) {
        showInstallDialog(activity);
    }
}
