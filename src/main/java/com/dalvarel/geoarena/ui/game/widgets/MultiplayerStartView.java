/*
 * Shows a tappable card with a username and a subtitle, and tells a delegate when the user taps
 * it. Every constructor runs configureView, which inflates the layout into this view and fills the
 * view holder. It also attaches a click listener that debounces taps, plays a menu click sound and
 * calls didTapView. Outside the layout editor it applies the UI theme to both texts.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.ui.UITheme;

public class MultiplayerStartView extends RelativeLayout {
    //--------------------------------------------------------------------------------
    // View Holder
    //--------------------------------------------------------------------------------
    
    private static class ViewHolder {
        View      contentLayout;
        TextView  usernameTextView;
        TextView  subtitleTextView;
    }
    
    private final ViewHolder viewHolder = new ViewHolder();
    private MultiplayerStartViewDelegate delegate = null;
    /**
     * Time of the last accepted tap on the SystemClock.elapsedRealtime clock; starting at 0 lets
     * the first tap through, since that clock counts from boot. Ignored taps leave it unchanged.
     */
    private long lastClickTime = 0;
    
    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------
    
    public void setUsername(String username) {
        viewHolder.usernameTextView.setText(username);
    }

    public String getUsername() {
        return viewHolder.usernameTextView.getText().toString();
    }
    
    public MultiplayerStartViewDelegate getDelegate() {
        return delegate;
    }

    /**
     * The delegate may stay null; taps then still play the click sound but notify no one.
     */
    public void setDelegate(MultiplayerStartViewDelegate delegate) {
        this.delegate = delegate;
    }

    //--------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------

    public MultiplayerStartView(Context context) {
        super(context);
        configureView(context);
    }

    public MultiplayerStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public MultiplayerStartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------
    
    private void configureView(Context context) {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view places the layout's children directly inside it, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.multiplayer_start_view, this, true);

        // Fill view holder with views
        viewHolder.contentLayout = findViewById(R.id.multiplayerStart_contentLayout);
        viewHolder.usernameTextView = (TextView) findViewById(R.id.multiplayerStart_usernameTextView);
        viewHolder.subtitleTextView = (TextView) findViewById(R.id.multiplayerStart_subtitleTextView);
        
        // Listeners
        viewHolder.contentLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ignores taps that follow the previous one within 500 ms
                long currentClickTime = SystemClock.elapsedRealtime();
                // Only a gap strictly over 500 ms counts. Taps at 10000, 10300 and 10600 ms: the
                // second is 300 after the first and is ignored, and the third is 600 after the
                // first accepted tap and goes through.
                if (currentClickTime - lastClickTime > 500) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                    if (delegate != null) {
                        delegate.didTapView();
                    }
                }
            }
        });
        
        // In the layout editor preview the theme calls are skipped, so ApplicationManager is not
        // reached there.
        if (!isInEditMode()) {
            // UI Theme
            UITheme theme = ApplicationManager.getInstance().getUiTheme();
            theme.configureTextView(viewHolder.usernameTextView, true);
            theme.configureTextView(viewHolder.subtitleTextView, true);
        }
    }
    
    //--------------------------------------------------------------------------------
    // Delegates
    //--------------------------------------------------------------------------------

    /**
     * Delegate class for receiving callbacks from this class instance.
     */
    public interface MultiplayerStartViewDelegate {
        /** Called when the user taps this view */
        void didTapView();
    }
}
