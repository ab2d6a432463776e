/*
 * Plays looping background music through one kept MediaPlayer and one-shot effects through a new
 * MediaPlayer each. music remembers the chosen track, and musicPlayer is non-null exactly while
 * that track plays. setMusic swaps the track and restarts playback only when something was
 * playing. Effects check the sound setting through ApplicationManager on every call, and each
 * effect's player frees itself when it completes.
 */
package com.dalvarel.geoarena.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalvarel.geoarena.ApplicationManager;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

import java.io.IOException;

/**
 * Plays the sound effects and one looping music track from the app's assets. A file that cannot
 * be opened is logged and skipped, so the app goes on without that sound.
 */
public class AudioPlayer {

    /**
     * The chosen track is kept after stopMusic, so a later startMusic plays it again.
     */
    private MusicStreams music = null;
    /**
     * Non-null only between a successful startMusic and the next stopMusic.
     */
    private MediaPlayer musicPlayer = null;

    /**
     * Chooses the track; if music is playing, the new track takes over at once.
     */
    public void setMusic(MusicStreams music) {
        this.music = music;
        if (this.musicPlayer != null) {
            this.stopMusic();
            this.startMusic();
        }
    }

    public void startMusic() {
        // Returns when a track already plays, so a second start cannot stack two players, or when
        // no track has been chosen.
        if (this.musicPlayer != null || this.music == null) {
            return;
        }
        Log.debug("Starting music " + this.music);
        try {
            final AssetFileDescriptor descriptor = this.music.getAssetFileDescriptor(Android.getApplication().getAssets());
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once the data source is set, as MediaPlayer documents.
            descriptor.close();
            player.setLooping(true);
            player.prepare();
            player.start();
            // Stored only after start succeeds, so a failure leaves musicPlayer null and a later
            // startMusic can try again.
            this.musicPlayer = player;
        } catch (IOException | RuntimeException e) {
            Log.error("Could not play music " + this.music + ": " + e.getLocalizedMessage());
        }
    }

    public void stopMusic() {
        Log.debug("Stopping music");
        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer.release();
            // Cleared so that startMusic and setMusic see that nothing is playing.
            this.musicPlayer = null;
        }
    }

    /**
     * Plays the effect once, unless sound is switched off in the settings.
     */
    public void playEffect(Sounds sound) {
        if (!ApplicationManager.getInstance().getGameSettings().isSoundEnabled()) {
            return;
        }
        try {
            final AssetFileDescriptor descriptor = sound.getAssetFileDescriptor(Android.getApplication().getAssets());
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // Nothing else keeps a reference to an effect's player, so it releases itself on
            // completion; effects started close together each get their own player and may
            // overlap.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // A missing or broken effect is only logged at verbose level and the game carries on
            // silently.
            Log.verbose("Could not play sound " + sound + ": " + e.getLocalizedMessage());
        }
    }
}
