/*
 * Plays sound resources on the music stream and vibrates the device, using system services of the
 * passed context. Each play creates a new MediaPlayer that no caller keeps; the shared static
 * completion listener releases it once playback ends, so callers need no cleanup.
 */
package com.torravio.f24.euro.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class Feedback {

    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Releasing here frees each player's native resources as soon as its sound finishes.
            mp.release();
        }
    };

    /**
     * Play sound with passed resId
     */
    public static void playSound(Context context, int resId) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        MediaPlayer player = MediaPlayer.create(context, resId);
        player.setVolume(maxVolume, maxVolume);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(completionListener);
        // create() has already prepared the player.
        player.start();
    }

    /**
     * Vibrate for passed duration
     */
    public static void vibrate(Context context, int duration) {
        Vibrator vibrator =( Vibrator ) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The hasVibrator result is only logged, and vibrate runs either way; the duration is in
        // milliseconds.
        if (vibrator.hasVibrator())
            AppHelper.logDebug("Can Vibrate YES");
        else
            AppHelper.logDebug("Can Vibrate NO");

        vibrator.vibrate(duration);

    }
}
