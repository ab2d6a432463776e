package com.echo.holographlibrary;

/**
 * Stand-in for HoloGraphLibrary's PieSlice (no registry serves the library): one coloured share of
 * a PieGraph, with the value it animates to.
 */
public class PieSlice {

    private int color = 0xFF33B5E5;
    private float value = 0f;
    private float goalValue = 0f;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    public void setColor(int color) {
        this.color = color;
    }

    float getGoalValue() {
        return goalValue;
    }

    int getColor() {
        return color;
    }
}
