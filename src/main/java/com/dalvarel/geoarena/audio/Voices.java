/*
 * Picks a random voice line that matches a round's outcome. Five pools of Sounds constants are
 * built once when the class loads: lost, 0, 1, 2 and 3 points. Each static method draws one entry
 * uniformly from its pool, and randomWinVoice first merges the 2- and 3-point pools. The class
 * keeps no state beyond these constant pools, so the methods can be called in any order.
 */
package com.dalvarel.geoarena.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Voices {

    /**
     * Holds the 0-points voices numbered 1 to 13, so a lost voice is never one of 14 to 31.
     * Arrays.asList gives fixed-size lists: add, addAll or remove on any pool here throws
     * UnsupportedOperationException.
     */
    private static final List<Sounds> FOR_LOST = Arrays.asList(
            Sounds.VOICE_0_POINTS_1, Sounds.VOICE_0_POINTS_2, Sounds.VOICE_0_POINTS_4,
            Sounds.VOICE_0_POINTS_5, Sounds.VOICE_0_POINTS_6, Sounds.VOICE_0_POINTS_7,
            Sounds.VOICE_0_POINTS_8, Sounds.VOICE_0_POINTS_9, Sounds.VOICE_0_POINTS_10,
            Sounds.VOICE_0_POINTS_11, Sounds.VOICE_0_POINTS_12, Sounds.VOICE_0_POINTS_13
    );

    /**
     * Thirty entries, because number 3 is absent. Index 2 therefore maps to VOICE_0_POINTS_4, not
     * to a third clip.
     */
    private static final List<Sounds> FOR_0_POINTS = Arrays.asList(
            Sounds.VOICE_0_POINTS_1, Sounds.VOICE_0_POINTS_2, Sounds.VOICE_0_POINTS_4,
            Sounds.VOICE_0_POINTS_5, Sounds.VOICE_0_POINTS_6, Sounds.VOICE_0_POINTS_7,
            Sounds.VOICE_0_POINTS_8, Sounds.VOICE_0_POINTS_9, Sounds.VOICE_0_POINTS_10,
            Sounds.VOICE_0_POINTS_11, Sounds.VOICE_0_POINTS_12, Sounds.VOICE_0_POINTS_13,
            Sounds.VOICE_0_POINTS_14, Sounds.VOICE_0_POINTS_15, Sounds.VOICE_0_POINTS_16,
            Sounds.VOICE_0_POINTS_17, Sounds.VOICE_0_POINTS_18, Sounds.VOICE_0_POINTS_19,
            Sounds.VOICE_0_POINTS_20, Sounds.VOICE_0_POINTS_21, Sounds.VOICE_0_POINTS_22,
            Sounds.VOICE_0_POINTS_23, Sounds.VOICE_0_POINTS_24, Sounds.VOICE_0_POINTS_25,
            Sounds.VOICE_0_POINTS_26, Sounds.VOICE_0_POINTS_27, Sounds.VOICE_0_POINTS_28,
            Sounds.VOICE_0_POINTS_29, Sounds.VOICE_0_POINTS_30, Sounds.VOICE_0_POINTS_31
    );

    private static final List<Sounds> FOR_1_POINT = Arrays.asList(
            Sounds.VOICE_1_POINT_1, Sounds.VOICE_1_POINT_4, Sounds.VOICE_1_POINT_5, Sounds.VOICE_1_POINT_6,
            Sounds.VOICE_1_POINT_7, Sounds.VOICE_1_POINT_8, Sounds.VOICE_1_POINT_9, Sounds.VOICE_1_POINT_10,
            Sounds.VOICE_1_POINT_11, Sounds.VOICE_1_POINT_12, Sounds.VOICE_1_POINT_13
    );

    private static final List<Sounds> FOR_2_POINTS = Arrays.asList(
            Sounds.VOICE_2_POINTS_0, Sounds.VOICE_2_POINTS_1, Sounds.VOICE_2_POINTS_2,
            Sounds.VOICE_2_POINTS_3, Sounds.VOICE_2_POINTS_4, Sounds.VOICE_2_POINTS_5,
            Sounds.VOICE_2_POINTS_6, Sounds.VOICE_2_POINTS_7, Sounds.VOICE_2_POINTS_8,
            Sounds.VOICE_2_POINTS_9, Sounds.VOICE_2_POINTS_10, Sounds.VOICE_2_POINTS_11,
            Sounds.VOICE_2_POINTS_12, Sounds.VOICE_2_POINTS_13
    );

    private static final List<Sounds> FOR_3_POINTS = Arrays.asList(
            Sounds.VOICE_3_POINTS_1, Sounds.VOICE_3_POINTS_2, Sounds.VOICE_3_POINTS_3,
            Sounds.VOICE_3_POINTS_4, Sounds.VOICE_3_POINTS_5, Sounds.VOICE_3_POINTS_6,
            Sounds.VOICE_3_POINTS_7, Sounds.VOICE_3_POINTS_8, Sounds.VOICE_3_POINTS_9,
            Sounds.VOICE_3_POINTS_10, Sounds.VOICE_3_POINTS_11, Sounds.VOICE_3_POINTS_12,
            Sounds.VOICE_3_POINTS_13
    );

    /**
     * nextInt(size) returns an integer from 0 to size minus 1, so each entry is equally likely;
     * here nextInt(30) gives 0 to 29. An empty pool would make nextInt throw an
     * IllegalArgumentException, so every list must keep at least one entry. A fresh Random is
     * built on each call.
     */
    public static Sounds random0PointsVoice() {
        Random random = new Random();
        int i = random.nextInt(FOR_0_POINTS.size());
        return FOR_0_POINTS.get(i);
    }

    public static Sounds random1PointVoice() {
        Random random = new Random();
        int i = random.nextInt(FOR_1_POINT.size());
        return FOR_1_POINT.get(i);
    }

    public static Sounds random2PointsVoice() {
        Random random = new Random();
        int i = random.nextInt(FOR_2_POINTS.size());
        return FOR_2_POINTS.get(i);
    }

    public static Sounds random3PointsVoice() {
        Random random = new Random();
        int i = random.nextInt(FOR_3_POINTS.size());
        return FOR_3_POINTS.get(i);
    }

    /**
     * Works like random0PointsVoice but over FOR_LOST's 12 entries, so each has a 1/12 chance,
     * where random0PointsVoice spreads the same clips over 30.
     */
    public static Sounds randomLostVoice() {
        Random random = new Random();
        int i = random.nextInt(FOR_LOST.size());
        return FOR_LOST.get(i);
    }

    /**
     * Copies FOR_2_POINTS into an ArrayList because the fixed-size pool would throw on addAll, and
     * the copy is rebuilt on each call so the shared pools never change. The merged list has 14 +
     * 13 = 27 entries: indices 0 to 13 give a 2-point voice and 14 to 26 a 3-point voice. A
     * 2-point line therefore comes up 14 times in 27.
     */
    public static Sounds randomWinVoice() {
        List<Sounds> winVoices = new ArrayList<>(FOR_2_POINTS);
        winVoices.addAll(FOR_3_POINTS);
        Random random = new Random();
        int i = random.nextInt(winVoices.size());
        return winVoices.get(i);
    }
}
