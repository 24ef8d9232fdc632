package com.pelverix.audio;

import com.google.android.exoplayer2.Player;
import com.pelverix.model.Book;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The audiobook player owned by AudioPlayService: its state, its current item and the listeners
 * told of state changes.
 */
public class AudioPlayer {
    /**
     * These have the same values as ExoPlayer's Player.STATE_IDLE and Player.STATE_READY, which
     * listeners compare against.
     */
    private static final int STATE_IDLE = 1, STATE_READY = 3;
    /**
     * A copy-on-write list lets a listener add or remove listeners while it is being notified.
     */
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playing = false;
    /**
     * stop() keeps this, so the last book is still current after playback stops.
     */
    private AudioItem currentItem;

    public boolean isPlaying() {
        return playing;
    }

    /** Plays the item: it becomes the current item and the listeners are told. */
    public void play(AudioItem item) {
        // The item is set before the listeners are told, so they can read it through
        // getCurrentItem().
        currentItem = item;
        playing = true;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(true, STATE_READY);
        }
    }

    public void stop() {
        playing = false;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(false, STATE_IDLE);
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** A book being listened to. */
    public static class AudioItem {
        private final Book book;

        public AudioItem(Book book) {
            this.book = book;
        }

        public Book getBook() {
            return book;
        }

        public String getBookId() {
            return book.getBookID();
        }
    }
}
