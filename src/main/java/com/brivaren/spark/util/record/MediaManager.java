/*
 * Keeps one static MediaPlayer shared by every caller, so starting a sound first releases whatever
 * was playing. pause and resume toggle a flag that release always clears.
 */
package com.brivaren.spark.util.record;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time.
 */
public class MediaManager {

    private static MediaPlayer sMediaPlayer;
    /**
     * True only between a pause() that found the player playing and the next resume() or
     * release(). resume() checks it, so a player that finished or was never paused is not
     * restarted.
     */
    private static boolean sIsPause;

    /**
     * Stops what is playing and plays the file; the listener is called when it ends.
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {
        release();
        sMediaPlayer = new MediaPlayer();
        sMediaPlayer.setOnCompletionListener(onCompletionListener);
        sMediaPlayer.setDataSource(filePath);
        // prepare() is synchronous and blocks the caller until the file is ready. If it or
        // setDataSource throws IOException, the previous player has already been released.
        sMediaPlayer.prepare();
        sMediaPlayer.start();
    }

    public static boolean isPlaying() {
        return sMediaPlayer != null && sMediaPlayer.isPlaying();
    }

    public static boolean isPause() {
        return sIsPause;
    }

    public static void pause() {
        if (isPlaying()) {
            sMediaPlayer.pause();
            sIsPause = true;
        }
    }

    public static void resume() {
        if (sMediaPlayer != null && sIsPause) {
            sMediaPlayer.start();
            sIsPause = false;
        }
    }

    public static void release() {
        if (sMediaPlayer != null) {
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
        // Cleared even when there is no player, so isPause() reports false after any release.
        sIsPause = false;
    }
}
