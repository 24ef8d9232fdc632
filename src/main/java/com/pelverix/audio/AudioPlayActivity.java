/*
 * Player screen titled 听书 that, on creation, shows the title of the book the running
 * AudioPlayService has as its current item.
 */
package com.pelverix.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.activity.PageActivity;

/**
 * The player screen: names the book being listened to.
 */
public class AudioPlayActivity extends PageActivity {
    public AudioPlayActivity() {
        super("听书");
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AudioPlayActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null while the service is stopped; the page text is left unset when there is no player
        // or no current item yet.
        AudioPlayer player = AudioPlayService.getPlayer();
        if (player != null && player.getCurrentItem() != null) {
            setPageText(player.getCurrentItem().getBook().getBookTitle());
        }
    }
}
