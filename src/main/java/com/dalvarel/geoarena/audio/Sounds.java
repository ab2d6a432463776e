/*
 * Names every audio clip the game can play and ties each one to a fixed path inside the app's
 * assets folder. A caller picks a constant and passes an AssetManager to getAssetFileDescriptor,
 * which opens that path and returns a descriptor over the packaged file. Nothing is loaded,
 * decoded or cached here, so each call goes back to the asset manager. The constants fall into
 * menu effects, in-game effects, point effects and recorded voice lines, and Voices draws its
 * random picks from the voice lines.
 */
package com.dalvarel.geoarena.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * Each constant's argument is a path relative to the assets root and must match the packaged file
 * exactly, including spaces, parentheses and letter case. Renaming or moving a file under assets
 * means editing the string here; a mismatch is not caught at build time but surfaces as an
 * IOException when the clip is first opened.
 */
public enum Sounds {

    // SOUNDS
    MENU_CLICK ("sounds/GA MENU SOUNDS/GA Menu Klick.m4a"),
    MENU_SWOOSH ("sounds/GA MENU SOUNDS/GA MENU SWOOSH.m4a"),

    /**
     * The enum order does not decide which file plays, but values() and ordinal() follow this
     * declaration order, so inserting or reordering constants changes any index that depends on
     * them.
     */
    FAIL ("sounds/GA INGAME SOUNDS/GA Fail noch lauter spezial.m4a"),
    FAHNE ("sounds/GA INGAME SOUNDS/GA Fahne.m4a"),
    NEXT ("sounds/GA INGAME SOUNDS/GA Weiter.m4a"),
    ROUNDSTARTER ("sounds/GA INGAME SOUNDS/GA Roundstarter Neu.m4a"),
    TIMER ("sounds/GA INGAME SOUNDS/GA Timer.m4a"),
    WIN ("sounds/GA INGAME SOUNDS/GA Win.m4a"),

    /**
     * POINTS_1 to POINTS_3 and SCORE_POINTS_1 to SCORE_POINTS_3 are two separate sets of files in
     * different folders. Changing a clip in one set leaves the other untouched.
     */
    POINTS_1 ("sounds/GA INGAME SOUNDS/Points 1.m4a"),
    POINTS_2 ("sounds/GA INGAME SOUNDS/Points 2.m4a"),
    POINTS_3 ("sounds/GA INGAME SOUNDS/Points 3.m4a"),

    SCORE_POINTS_1 ("sounds/GA POINTS (1-3)/GA 1 POINT.m4a"),
    SCORE_POINTS_2 ("sounds/GA POINTS (1-3)/GA 2 POINTS.m4a"),
    SCORE_POINTS_3 ("sounds/GA POINTS (1-3)/GA 3 POINTS.m4a"),

    // VOICES
    VOICE_TRY_AGAIN ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 3.m4a"),
    /**
     * File 3 of this folder is used by VOICE_TRY_AGAIN, and the VOICE_0_POINTS constants skip the
     * number 3 (1, 2, then 4).
     */
    VOICE_0_POINTS_1 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 1.m4a"),
    VOICE_0_POINTS_2 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 2.m4a"),
    VOICE_0_POINTS_4 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 4.m4a"),
    VOICE_0_POINTS_5 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 5.m4a"),
    VOICE_0_POINTS_6 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 6.m4a"),
    VOICE_0_POINTS_7 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 7.m4a"),
    VOICE_0_POINTS_8 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 8.m4a"),
    VOICE_0_POINTS_9 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 9.m4a"),
    VOICE_0_POINTS_10 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 10.m4a"),
    VOICE_0_POINTS_11 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 11.m4a"),
    VOICE_0_POINTS_12 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 12.m4a"),
    VOICE_0_POINTS_13 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 13.m4a"),
    VOICE_0_POINTS_14 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 14.m4a"),
    VOICE_0_POINTS_15 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 15.m4a"),
    VOICE_0_POINTS_16 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points 16.m4a"),
    /**
     * From here on the constant's suffix no longer matches the file number. VOICE_0_POINTS_17
     * reads "new 1" and VOICE_0_POINTS_24 reads "new 14", so to locate a clip, go by its path and
     * not by the constant's number.
     */
    VOICE_0_POINTS_17 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 1.m4a"),
    VOICE_0_POINTS_18 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 4.m4a"),
    VOICE_0_POINTS_19 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 5.m4a"),
    VOICE_0_POINTS_20 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 6.m4a"),
    VOICE_0_POINTS_21 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 7.m4a"),
    VOICE_0_POINTS_22 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 8.m4a"),
    VOICE_0_POINTS_23 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 9.m4a"),
    VOICE_0_POINTS_24 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 14.m4a"),
    VOICE_0_POINTS_25 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 15.m4a"),
    VOICE_0_POINTS_26 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 16.m4a"),
    VOICE_0_POINTS_27 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 17.m4a"),
    VOICE_0_POINTS_28 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 18.m4a"),
    VOICE_0_POINTS_29 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 21.m4a"),
    VOICE_0_POINTS_30 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 22.m4a"),
    VOICE_0_POINTS_31 ("sounds/GA VOICE SAMPLES/GA Voice Samples 0 Points/Vocals me 0 points new 23.m4a"),

    /**
     * There are no constants with suffix 2 or 3 in this group. From VOICE_1_POINT_11 on, the
     * suffix is one below the file number: VOICE_1_POINT_11 reads file 12 and VOICE_1_POINT_13
     * reads file 14.
     */
    VOICE_1_POINT_1 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 1.m4a"),
    VOICE_1_POINT_4 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 4.m4a"),
    VOICE_1_POINT_5 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 5.m4a"),
    VOICE_1_POINT_6 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 6.m4a"),
    VOICE_1_POINT_7 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 7.m4a"),
    VOICE_1_POINT_8 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 8.m4a"),
    VOICE_1_POINT_9 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 9.m4a"),
    VOICE_1_POINT_10 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 10.m4a"),
    VOICE_1_POINT_11 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 12.m4a"),
    VOICE_1_POINT_12 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 13.m4a"),
    VOICE_1_POINT_13 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 14.m4a"),
    VOICE_2_POINTS_0 ("sounds/GA VOICE SAMPLES/GA Voice Samples 1 Point/Vocals me 1 points 11.m4a"),

    VOICE_2_POINTS_1 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 1.m4a"),
    VOICE_2_POINTS_2 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 2.m4a"),
    VOICE_2_POINTS_3 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 3.m4a"),
    VOICE_2_POINTS_4 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 4.m4a"),
    VOICE_2_POINTS_5 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 5.m4a"),
    VOICE_2_POINTS_6 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 6.m4a"),
    VOICE_2_POINTS_7 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 7.m4a"),
    VOICE_2_POINTS_8 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 8.m4a"),
    VOICE_2_POINTS_9 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 9.m4a"),
    VOICE_2_POINTS_10 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 10.m4a"),
    VOICE_2_POINTS_11 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 11.m4a"),
    VOICE_2_POINTS_12 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 12.m4a"),
    VOICE_2_POINTS_13 ("sounds/GA VOICE SAMPLES/GA Voice Samples 2 Points/Vocals me 2 points 13.m4a"),

    /**
     * In this group, and in the 2-points group above from VOICE_2_POINTS_1 on, the suffix equals
     * the file number, 1 to 13.
     */
    VOICE_3_POINTS_1 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 1.m4a"),
    VOICE_3_POINTS_2 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 2.m4a"),
    VOICE_3_POINTS_3 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 3.m4a"),
    VOICE_3_POINTS_4 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 4.m4a"),
    VOICE_3_POINTS_5 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 5.m4a"),
    VOICE_3_POINTS_6 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 6.m4a"),
    VOICE_3_POINTS_7 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 7.m4a"),
    VOICE_3_POINTS_8 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 8.m4a"),
    VOICE_3_POINTS_9 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 9.m4a"),
    VOICE_3_POINTS_10 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 10.m4a"),
    VOICE_3_POINTS_11 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 11.m4a"),
    VOICE_3_POINTS_12 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 12.m4a"),
    VOICE_3_POINTS_13 ("sounds/GA VOICE SAMPLES/GA Voice Samples 3 Points/Vocals me 3 points 13.m4a")
    ;

    /**
     * Set once by the constructor and final, so a constant keeps the same path for the life of the
     * process.
     */
    private final String fileName;

    /**
     * Enum constructors are implicitly private and run only for the constants listed above, once
     * each, when the enum class is initialized.
     */
    Sounds(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Calls AssetManager.openFd on every call, so each call yields a new descriptor that the
     * caller owns and should close when finished. openFd throws an IOException when the path is
     * absent, and also when the asset is stored compressed in the package, because the descriptor
     * can only point at a byte range of the raw package file.
     */
    public AssetFileDescriptor getAssetFileDescriptor(AssetManager assets) throws IOException {
        return assets.openFd(fileName);
    }
}
