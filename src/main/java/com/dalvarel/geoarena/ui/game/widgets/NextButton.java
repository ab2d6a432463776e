package com.dalvarel.geoarena.ui.game.widgets;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.misc.PieGraphUtil;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.animation.AnimatorCompletionListener;

/**
 * Next button wrapped in a pie-graph timer ring. A tap or the end of the timer notifies the
 * delegate, at most once until resetAnimation.
 */
public class NextButton extends RelativeLayout {
    //--------------------------------------------------------------------------------
    // View Holder
    //--------------------------------------------------------------------------------
    
    private static class ViewHolder {
        Button      button;
        PieGraph    timePieGraph;
    }
    
    private final ViewHolder viewHolder = new ViewHolder();
    private NextButtonDelegate delegate = null;
    /**
     * Guards didTapButton. Only resetAnimation clears it; disableTimer leaves it as it found it.
     */
    private boolean isButtonTapped = false;
    
    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------
    
    public NextButtonDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(NextButtonDelegate delegate) {
        this.delegate = delegate;
    }

    //--------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------

    public NextButton(Context context) {
        super(context);
        configureView(context);
    }

    public NextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public NextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    
    /**
     * Resets the timer to its initial slices.
     */
    public void resetAnimation() {
        isButtonTapped = false;
        // Add pie slices
        PieGraph timePG = viewHolder.timePieGraph;
        timePG.removeSlices();
        int green = Android.getApplication().getResources().getColor(R.color.j_green);
        int darkBlue = Android.getApplication().getResources().getColor(R.color.j_dark_blue);
        // The slices total 100, so the green part starts at 15% of the ring. animate grows it to
        // 100 and shrinks the dark blue part to 0.
        PieGraphUtil.addSliceToGraph(timePG, 15, green);
        PieGraphUtil.addSliceToGraph(timePG, 85, darkBlue);
    }
    
    /**
     * Animates the timer over the given duration in milliseconds.
     */
    public void animate(long duration) {
        // Set animation
        PieGraph timePG = viewHolder.timePieGraph;
        // Expects the two slices added by resetAnimation. disableTimer leaves only one slice, so
        // resetAnimation must run before animate.
        PieSlice sliceA = timePG.getSlice(0);
        sliceA.setGoalValue(100);
        PieSlice sliceB = timePG.getSlice(1);
        sliceB.setGoalValue(0);
        // Narrowed to int. Durations above Integer.MAX_VALUE wrap around.
        timePG.setDuration((int) duration);
        timePG.setInterpolator(new AccelerateDecelerateInterpolator());
        // Set listener
        timePG.setAnimationListener(new AnimatorCompletionListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                didTapButton();
            }
        });
        timePG.animateToGoalValues();
    }
    
    /**
     * Disables the animation.
     */
    public void disableTimer() {
        // Setting the button as tapped keeps the cancelled animation from triggering the delegate
        final boolean wasButtonTapped = isButtonTapped;
        isButtonTapped = true;

        viewHolder.timePieGraph.cancelAnimating();
        PieGraph timePG = viewHolder.timePieGraph;
        timePG.removeSlices();
        // Config
        int darkBlue = Android.getApplication().getResources().getColor(R.color.j_dark_blue);
        // Add pie slices
        PieGraphUtil.addSliceToGraph(timePG, 1, darkBlue);

        // Restored after the slices are rebuilt: a later tap still reaches the delegate unless one
        // already did.
        isButtonTapped = wasButtonTapped;
    }

    private void configureView(Context context) {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.game_next_button, this, true);

        // Fill view holder with views
        viewHolder.button = (Button) findViewById(R.id.gameNextButton_Button);
        viewHolder.timePieGraph = (PieGraph) findViewById(R.id.gameNextButton_timerPieGraph);
        
        // Listeners
        viewHolder.button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.NEXT);
                didTapButton();
            }
        });
        
        // Config time pie graph
        PieGraph timePG = viewHolder.timePieGraph;
        timePG.setInnerCircleRatio(204);
        if (!isInEditMode()) {
            // Add pie slices and reset animation
            resetAnimation();
        } else {
            // The editor preview uses fixed colors instead of reading the app resources.
            PieGraphUtil.addSliceToGraph(timePG, 1, Color.BLUE);
            PieGraphUtil.addSliceToGraph(timePG, 1, Color.GRAY);
        }
    }
    
    /**
     * The flag is set even when no delegate is set. A tap before setDelegate therefore uses up the
     * single notification until resetAnimation.
     */
    private void didTapButton() {
        if (!isButtonTapped) {
            if (delegate != null) {
                delegate.buttonWasTapped();
            }
            isButtonTapped = true;
        }
    }
    
    //--------------------------------------------------------------------------------
    // Delegates
    //--------------------------------------------------------------------------------

    /**
     * Delegate class for receiving callbacks from this class instance.
     */
    public interface NextButtonDelegate {
        void buttonWasTapped();
    }
}
