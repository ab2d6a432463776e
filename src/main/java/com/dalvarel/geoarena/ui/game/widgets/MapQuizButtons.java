/*
 * Four answer buttons for a map quiz round. prepareButtons puts the correct location's title on a
 * random button, fills the other three from nearby locations of the category, resets the colours
 * and enables the buttons. A tap disables all buttons, highlights the tapped one, records its
 * index, plays a click and tells the delegate; revealSolution, isCorrect and getTappedLocation
 * then read that index. prepareButtons must run before each round, since the other calls rely on
 * the state it sets.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Location;
import com.galtatro.android.mkcommons.Android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class MapQuizButtons extends RelativeLayout {

    /**
     * Colour resources for the button states: normal before a tap, highlight on tap, then wrong
     * and correct after revealSolution.
     */
    private static final int BUTTON_COLOR_ID_NORMAL = R.color.barry_blue;
    private static final int BUTTON_COLOR_ID_HIGHLIGHT = R.color.barry_light_blue;
    private static final int BUTTON_COLOR_ID_WRONG = R.color.barry_red;
    private static final int BUTTON_COLOR_ID_CORRECT = R.color.barry_green;

    private final ViewHolder viewHolder = new ViewHolder();
    private MapQuizButtonsDelegate delegate = null;
    private int correctButtonIndex = 0; // Remember index to indicate the correct solution
    private Location correctLocation; // The correct location for the remembered index
    private List<Location> locationOptions; // The currently shown options
    /**
     * -1 means no button was tapped in this round; prepareButtons resets it.
     */
    private int tappedButtonIndex = -1;

    public MapQuizButtons (Context context) {
        super(context);
        configureView(context);
    }

    public MapQuizButtons (Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public MapQuizButtons (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    public void prepareButtons (Category category, Location correctLocation) {
        // nextInt(4) gives 0 to 3, one index per button.
        correctButtonIndex = new Random().nextInt(4);
        this.correctLocation = correctLocation;

        getButtons().get(correctButtonIndex).setText(correctLocation.getTitle());

        // The options cannot include the correct location itself, since it lies 0 m from itself
        // and fails the 10 km test.
        locationOptions = optionsForLocation(correctLocation, category);

        for (int i = 0; i < getButtons().size(); i++) {
            setButtonColor(getButtons().get(i), BUTTON_COLOR_ID_NORMAL);

            // Use any of the three other locations as options to show in the other buttons
            if (i != correctButtonIndex) {
                // Button i shows option i, skipping the correct index; with correctButtonIndex 2,
                // buttons 0, 1 and 3 show options 0, 1 and 3, and getTappedLocation relies on this
                // same mapping.
                getButtons().get(i).setText(locationOptions.get(i).getTitle());
            }
        }

        // Clears the previous round's tap so that isCorrect, revealSolution and getTappedLocation
        // do not see it.
        tappedButtonIndex = -1;
        setButtonsEnabled(true);
    }

    public void revealSolution () {
        // Order matters when the correct button was tapped: it is first coloured wrong here and
        // then overwritten with the correct colour below.
        if (tappedButtonIndex >= 0) {
            setButtonColor(getButtons().get(tappedButtonIndex), BUTTON_COLOR_ID_WRONG);
        }
        setButtonColor(getButtons().get(correctButtonIndex), BUTTON_COLOR_ID_CORRECT);
    }

    public boolean isCorrect () {
        // False before any tap, since -1 never equals an index from 0 to 3.
        return tappedButtonIndex == correctButtonIndex;
    }

    public void setButtonsEnabled (boolean enabled) {
        for (Button button : getButtons()) {
            // Toggles clickability only; the enabled state of the buttons is not changed.
            button.setClickable(enabled);
        }
    }

    public Location getTappedLocation() {
        // Null before a tap; the correct button maps to correctLocation, any other button to the
        // option that prepareButtons put on it.
        return tappedButtonIndex < 0 ?
                null :
                tappedButtonIndex == correctButtonIndex ?
                        correctLocation :
                        locationOptions.get(tappedButtonIndex);
    }

    public Location getCorrectLocation() {
        return correctLocation;
    }

    public MapQuizButtonsDelegate getDelegate () {
        return delegate;
    }

    public void setDelegate (MapQuizButtonsDelegate delegate) {
        this.delegate = delegate;
    }

    // View configuration and setup ------------------------------------------------------------------------------------

    private void configureView (Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_quiz_buttons, this, true);

        viewHolder.buttonOne = (Button) findViewById(R.id.mapOptions_buttonOne);
        viewHolder.buttonTwo = (Button) findViewById(R.id.mapOptions_buttonTwo);
        viewHolder.buttonThree = (Button) findViewById(R.id.mapOptions_buttonThree);
        viewHolder.buttonFour = (Button) findViewById(R.id.mapOptions_buttonFour);

        if (!isInEditMode()) {
            for (int i = 0; i < getButtons().size(); i++) {
                final Button button = getButtons().get(i);
                // The loop index is copied into a final variable so that each listener reports its
                // own button.
                final int buttonIndex = i;

                ApplicationManager.getInstance().getUiTheme().configureButton(button);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonWasTapped(buttonIndex);
                    }
                });
            }
        }
    }

    private void buttonWasTapped (int index) {
        // Disabling first stops a second tap from changing tappedButtonIndex before the round is
        // resolved; prepareButtons enables the buttons again.
        setButtonsEnabled(false);
        setButtonColor(getButtons().get(index), BUTTON_COLOR_ID_HIGHLIGHT);

        tappedButtonIndex = index;

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        if (delegate != null) {
            delegate.buttonWasTapped(index);
        }
    }

    private List<Button> getButtons () {
        // Fixed order one to four; positions in this list are the indices used throughout, in the
        // delegate callback and in locationOptions.
        return Arrays.asList(viewHolder.buttonOne, viewHolder.buttonTwo, viewHolder.buttonThree, viewHolder.buttonFour);
    }

    private void setButtonColor (Button button, int colorResourceId) {
        // Expects the button background to be a GradientDrawable and changes it in place, so the
        // colour stays until the next setButtonColor call.
        final GradientDrawable buttonBackground = (GradientDrawable) button.getBackground();
        final int newBackgroundColor = Android.getApplication().getResources().getColor(colorResourceId);
        buttonBackground.setColor(newBackgroundColor);
    }

    /**
     * Picks distractors that are close but not too close: locations more than 10 km from the
     * answer, sorted nearest first, cut to the ten nearest and shuffled. Only the first three
     * positions are used, excluding the correct index, so wrong answers come from the same region
     * and vary between rounds.
     */
    private List<Location> optionsForLocation (Location location, Category category) {
        final List<Location> allLocations = category.getLocations(false);
        List<Location> locationOptions = new ArrayList<Location>();

        // Only locations more than 10 km away from the correct one are options
        for (Location locationFromCategory : allLocations) {
            // distanceTo gives metres, so 10000.0 is the 10 km limit; a location exactly 10 km
            // away is left out.
            if (locationFromCategory.getLatLng().distanceTo(location.getLatLng()) > 10000.0) {
                locationOptions.add(locationFromCategory);
            }
        }

        Collections.sort(locationOptions, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                return Double.compare(lhs.getLatLng().distanceTo(location.getLatLng()), rhs.getLatLng().distanceTo
                        (location.getLatLng()));
            }
        });

        // With 25 candidates only the 10 nearest are kept; with 10 or fewer, all of them stay.
        if (locationOptions.size() > 10) {
            locationOptions = locationOptions.subList(0, 10);
        }

        // Shuffling the ten nearest lets different ones appear each round instead of always the
        // closest three.
        Collections.shuffle(locationOptions);

        return locationOptions;
    }


    // Delegate --------------------------------------------------------------------------------------------------------

    public interface MapQuizButtonsDelegate {

        /**
         * Called when the button at the given index was tapped
         */
        public void buttonWasTapped(int buttonIndex);
    }


    // View holder -----------------------------------------------------------------------------------------------------

    private static class ViewHolder {

        public Button buttonOne;
        public Button buttonTwo;
        public Button buttonThree;
        public Button buttonFour;
    }
}
