/*
 * Shows a banner with a top title, a main title and a subtitle over a rounded background whose
 * colour can be changed. Each constructor runs configureView, which inflates the layout into this
 * view, fills the view holder and, outside the layout editor, themes the three texts. The setters
 * and getters then write and read those text views directly, and setIntroColor swaps the content
 * layout's background.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.ui.UITheme;
import com.galtatro.android.mkcommons.Android;

public class RoundIntroView extends RelativeLayout {
    //--------------------------------------------------------------------------------
    // View Holder
    //--------------------------------------------------------------------------------
    
    private static class ViewHolder {
        /**
         * The view whose background setIntroColor replaces; the three text views carry the titles.
         */
        View      contentLayout;
        TextView  topTitleTextView;
        TextView  mainTitleTextView;
        TextView  subtitleTextView;
    }
    
    /**
     * Filled once in configureView; every accessor goes through it, so they can be used as soon as
     * a constructor has returned.
     */
    private final ViewHolder viewHolder = new ViewHolder();
    
    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------
    
    public void setTopTitle(String title) {
        viewHolder.topTitleTextView.setText(title);
    }

    /**
     * @return The text of the top title text view
     */
    public String getTopTitle() {
        return viewHolder.topTitleTextView.getText().toString();
    }
    
    public void setMainTitle(String title) {
        viewHolder.mainTitleTextView.setText(title);
    }

    /**
     * @return The text of the main title text view
     */
    public String getMainTitle() {
        return viewHolder.mainTitleTextView.getText().toString();
    }
    
    public void setSubtitle(String title) {
        viewHolder.subtitleTextView.setText(title);
    }

    /**
     * @return The text of the subtitle text view
     */
    public String getSubtitle() {
        return viewHolder.subtitleTextView.getText().toString();
    }
    
    public void setIntroColor(int color) {
        // Each call loads round_intro anew and mutates it, so tinting this copy leaves the
        // drawable shared by other users of the resource untouched; the copy then replaces the
        // content layout's background, so only the latest colour shows.
        GradientDrawable introBackground = (GradientDrawable)
                Android.getApplication().getResources().getDrawable(R.drawable.round_intro).mutate();
        introBackground.setColor(color);
        viewHolder.contentLayout.setBackgroundDrawable(introBackground);
    }

    //--------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------

    public RoundIntroView(Context context) {
        super(context);
        configureView(context);
    }

    public RoundIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public RoundIntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------
    
    private void configureView(Context context) {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this view the parent of the inflated children, which is why the
        // lookups below can use this view's findViewById.
        inflater.inflate(R.layout.intro_layout, this, true);

        // Fill view holder with views
        viewHolder.contentLayout = findViewById(R.id.intro_contentLayout);
        viewHolder.subtitleTextView = (TextView) findViewById(R.id.intro_subtitleTextView);
        viewHolder.mainTitleTextView = (TextView) findViewById(R.id.intro_mainTitleTextView);
        viewHolder.topTitleTextView = (TextView) findViewById(R.id.intro_topTitleTextView);
        
        // Skipped in the layout editor preview, so ApplicationManager is not reached there.
        if (!isInEditMode()) {
            // UI Theme
            UITheme theme = ApplicationManager.getInstance().getUiTheme();
            theme.configureTextView(viewHolder.topTitleTextView, true);
            theme.configureTextView(viewHolder.mainTitleTextView, true);
            theme.configureTextView(viewHolder.subtitleTextView, true);
        }
    }
}
