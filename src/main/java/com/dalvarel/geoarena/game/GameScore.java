/*
 * Defines the per-round scores from zero to three points, each carrying its integer value;
 * valueOf(int) finds a score by that value or throws IllegalArgumentException, and maxScore
 * returns the highest one.
 */
package com.dalvarel.geoarena.game;

public enum GameScore {

    ZERO_POINTS(0),
    ONE_POINT(1),
    TWO_POINTS(2),
    THREE_POINTS(3);

    private final int value;

    GameScore(final int newValue) {
        value = newValue;
    }

    public static GameScore valueOf(int id) {
        for (GameScore type : GameScore.values()) {
            if (type.value() == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid id");
    }

    public static GameScore maxScore() {
        return THREE_POINTS;
    }

    public int value() {
        return value;
    }
}
