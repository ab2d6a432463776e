/*
 * Shows one learn box as a coloured card, with a title filled with the box's value and a
 * description of what belongs in it. setBox picks both from the box: wrong is red, right once is
 * yellow, right twice is green, and every other box is blue with an empty description. The card
 * colour is applied by tinting a mutated copy of the learn_box drawable and setting it as the
 * content layout's background.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.dalvarel.geoarena.ui.UITheme;
import com.galtatro.android.mkcommons.Android;

public class LearnBoxView extends RelativeLayout {

    /**
     * References found once in configureView.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    public LearnBoxView (Context context) {
        super(context);
        configureView(context);
    }

    public LearnBoxView (Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public LearnBoxView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    /**
     * Can be called again with another box; every call overwrites the title, colour and subtitle,
     * so nothing from an earlier box remains.
     */
    public void setBox (LocationUserData.Box box) {
        final String boxTitleText = getContext().getString(R.string.box_title);
        // box.value() fills the placeholder of the box_title string.
        setTopTitle(String.format(boxTitleText, box.value()));

        int colorResourceId;
        switch (box) {
            case WRONG:
                colorResourceId = R.color.j_red;
                break;

            case RIGHT_ONCE:
                colorResourceId = R.color.j_yellow;
                break;

            case RIGHT_TWICE:
                colorResourceId = R.color.j_green;
                break;

            // Any box not listed above, such as UNLEARNED, gets blue.
            default:
                colorResourceId = R.color.j_blue;
                break;
        }
        setIntroColor(Android.getApplication().getResources().getColor(colorResourceId));

        if (box == LocationUserData.Box.WRONG) {
            final String descriptionString = getContext().getString(R.string.wrong_locations_box_desc);
            setSubtitle(descriptionString);
        }
        else if (box == LocationUserData.Box.RIGHT_ONCE) {
            final String descriptionString = getContext().getString(R.string.right_once_locations_box_desc);
            setSubtitle(descriptionString);
        }
        else if (box == LocationUserData.Box.RIGHT_TWICE) {
            final String descriptionString = getContext().getString(R.string.right_twice_locations_box_desc);
            setSubtitle(descriptionString);
        }
        else {
            // Other boxes have no description, so any earlier subtitle is cleared.
            setSubtitle("");
        }
    }


    // View configuration and setup ------------------------------------------------------------------------------------

    private void configureView (Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated learn_box layout to this view, so the ids below are found among
        // its children.
        inflater.inflate(R.layout.learn_box, this, true);

        viewHolder.contentLayout = findViewById(R.id.learnBox_contentLayout);
        viewHolder.topTitleTextView = (TextView) findViewById(R.id.learnBox_topTitleTextView);
        viewHolder.subtitleTextView = (TextView) findViewById(R.id.learnBox_subTitleTextView);

        // Theme styling relies on the application singleton and is skipped in the layout editor
        // preview.
        if (!isInEditMode()) {
            final UITheme uiTheme = ApplicationManager.getInstance().getUiTheme();
            uiTheme.configureTextView(viewHolder.topTitleTextView);
            uiTheme.configureTextView(viewHolder.subtitleTextView);
        }
    }


    // View manipulation -----------------------------------------------------------------------------------------------

    private void setTopTitle (String titleString) {
        viewHolder.topTitleTextView.setText(titleString);
    }

    private String getTopTitle () {
        return viewHolder.topTitleTextView.getText().toString();
    }

    private void setSubtitle (String subtitleString) {
        viewHolder.subtitleTextView.setText(subtitleString);
    }

    private String getSubtitle () {
        return viewHolder.subtitleTextView.getText().toString();
    }

    private void setIntroColor (int color) {
        final Resources resources = Android.getApplication().getResources();
        // mutate gives this drawable its own state, so setting the colour does not change other
        // drawables loaded from the same resource; the cast requires learn_box to be a shape
        // drawable.
        final GradientDrawable cardBackground = (GradientDrawable) resources.getDrawable(R.drawable.learn_box).mutate();
        cardBackground.setColor(color);
        // Replaces the background on each call, so the card always shows the colour of the last
        // setBox call.
        viewHolder.contentLayout.setBackgroundDrawable(cardBackground);
    }


    // Other properties ------------------------------------------------------------------------------------------------

    private static class ViewHolder {

        public View contentLayout;

        public TextView topTitleTextView;
        public TextView subtitleTextView;
    }
}
