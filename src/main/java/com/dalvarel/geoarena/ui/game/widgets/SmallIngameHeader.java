/*
 * Shows a header strip with a title whose background colour can be set. configureView inflates the
 * layout into this view and keeps its content layout. Outside the layout editor it also finds and
 * themes the title view, which setTitle and getTitle then use.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;

public class SmallIngameHeader extends RelativeLayout {
    //--------------------------------------------------------------------------------
    // Views
    //--------------------------------------------------------------------------------
    
    private ViewGroup contentLayout;
    /**
     * Set only outside edit mode, by configureView.
     */
    private TextView  titleTextView;
    
    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------
    
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * @return The text of the title text view
     */
    public String getTitle() {
        return titleTextView.getText().toString();
    }
    
    /**
     * Overridden so the colour goes to the content layout rather than to this view: its existing
     * background is tinted in place, and it must be a GradientDrawable or the cast throws
     * ClassCastException.
     */
    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable headerBackground = (GradientDrawable) contentLayout.getBackground();
        headerBackground.setColor(color);
        contentLayout.setBackgroundDrawable(headerBackground);
    }
    
    //--------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------

    public SmallIngameHeader(Context context) {
        super(context);
        configureView(context);
    }

    public SmallIngameHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public SmallIngameHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------
    
    private void configureView(Context context) {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view as the root, so the lookup searches
        // the newly inflated children.
        contentLayout = (ViewGroup) inflater.inflate(R.layout.small_ingame_header, this, true)
                .findViewById(R.id.smallIngameHeader_contentLayout);

        // Look up and theme the title view
        if (!isInEditMode()) {
            // The title is looked up only outside edit mode, so in the layout editor preview
            // titleTextView stays null.
            titleTextView = (TextView) contentLayout.findViewById(R.id.smallIngameHeader_titleTextView);

            ApplicationManager.getInstance().getUiTheme().configureTextView(titleTextView, true);
        }
    }
}
