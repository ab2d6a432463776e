/*
 * Maps each game mode to a fixed integer id; valueOf(int) scans every constant for a matching id
 * and throws IllegalArgumentException when none matches.
 */
package com.dalvarel.geoarena.game;

public enum GameMode {
    Singleplayer(0),
    Learn(1),
    Multiplayer(2);
    private final int value;

    GameMode(final int newValue) {
        value = newValue;
    }

    public static GameMode valueOf(int id) {
        for (GameMode type : GameMode.values()) {
            if (type.value() == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid id");
    }

    public int value() {
        return value;
    }
}
