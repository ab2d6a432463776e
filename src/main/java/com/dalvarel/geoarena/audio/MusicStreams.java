/*
 * Lists the music tracks by asset path, picks one at random and opens a descriptor for a track.
 * AudioPlayer hands that descriptor to its MediaPlayer and then closes it.
 */
package com.dalvarel.geoarena.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Random;

/**
 * Background music, each constant naming one file by its path under the app's assets folder, as
 * Sounds does.
 */
public enum MusicStreams {

    MENU_THEME_1 ("music/Menu Theme 1.m4a"),
    MENU_THEME_2 ("music/Menu Theme 2.m4a"),
    MENU_THEME_3 ("music/Menu Theme 3.m4a");

    private final String fileName;

    MusicStreams(String fileName) {
        this.fileName = fileName;
    }

    public static MusicStreams randomMusic() {
        // A new Random on each call; each of the three tracks is equally likely.
        return values()[new Random().nextInt(values().length)];
    }

    /**
     * Every call opens a new descriptor, which the caller must close.
     */
    public AssetFileDescriptor getAssetFileDescriptor(AssetManager assets) throws IOException {
        return assets.openFd(fileName);
    }
}
