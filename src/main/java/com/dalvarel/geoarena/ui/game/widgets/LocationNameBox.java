/*
 * Shows a single location name in a themed text view inflated from location_name_box; setTitle and
 * getTitle write and read that text.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;

public class LocationNameBox extends RelativeLayout {

    /**
     * Found and themed in configureView, only when not in the layout editor preview.
     */
    private TextView titleTextView;

    public LocationNameBox (Context context) {
        super(context);
        configureView(context);
    }

    public LocationNameBox (Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public LocationNameBox (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    public void setTitle (String title) {
        titleTextView.setText(title);
    }

    public String getTitle () {
        // Returns a copy of the displayed text as a String.
        return titleTextView.getText().toString();
    }


    // View configuration and setup ------------------------------------------------------------------------------------

    private void configureView (Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view, so the lookup below searches this
        // box's children.
        final View inflated = inflater.inflate(R.layout.location_name_box, this, true);

        if (!isInEditMode()) {
            titleTextView = (TextView) inflated.findViewById(R.id.locationNameBox_titleTextView);
            ApplicationManager.getInstance().getUiTheme().configureTextView(titleTextView, true);
        }
    }
}
