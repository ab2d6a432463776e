/*
 * Lists the two question styles, map and quiz, each with a fixed integer id; valueOf(int) looks a
 * style up by that id and throws IllegalArgumentException for unknown ids.
 */
package com.dalvarel.geoarena.game;

import com.dalvarel.geoarena.R;
import com.galtatro.android.mkcommons.Android;

public enum QuestionsMode {
    MapMode(0),
    QuizMode(1);
    private final int value;

    QuestionsMode(final int newValue) {
        value = newValue;
    }

    public static QuestionsMode valueOf(int id) {
        for (QuestionsMode type : QuestionsMode.values()) {
            if (type.value() == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid id");
    }

    public int value() {
        return value;
    }

    /**
     * Reads a localized title from the application's string resources, so it needs the Android
     * application object to be available; the default branch throws IllegalStateException for any
     * constant that has no case of its own.
     */
    public String getTitle() {
        String result;
        switch (this) {
            case MapMode:
                result = Android.getApplication().getResources().getString(R.string.map_mode);
                break;
            case QuizMode:
                result = Android.getApplication().getResources().getString(R.string.quiz_mode);
                break;
            default:
                throw new IllegalStateException("Unknown enum type: " + this);
        }
        return result;
    }
}
