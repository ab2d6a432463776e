/*
 * Base for screen parts that are not View subclasses: it keeps the Activity and parent layout
 * given at construction, and each subclass supplies its content layout through getContentLayout.
 */
package com.galtatro.android.mkcommons;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A part of a screen that is not a View itself: it inflates its own content layout, which its
 * owner adds to the parent layout.
 */
public abstract class ViewElement {

    private final Activity parentActivity;
    private final ViewGroup parentLayout;

    public ViewElement(Activity parentActivity, ViewGroup parentLayout) {
        this.parentActivity = parentActivity;
        this.parentLayout = parentLayout;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public ViewGroup getParentLayout() {
        return parentLayout;
    }

    public abstract ViewGroup getContentLayout();
}
