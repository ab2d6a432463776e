/*
 * Full-screen overlay that shows a loading message. Each constructor inflates the layout into this
 * view and caches the title and content views. Outside layout preview, it themes the title and
 * gives the content a click listener that does nothing, so taps on the overlay are consumed
 * instead of reaching the views underneath. setMessage only updates the cached title view.
 */
package com.dalvarel.geoarena.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.ui.UITheme;

public class FullscreenLoadingView extends RelativeLayout {

	private static class ViewHolder {
		TextView titleTextView;
		View contentLayout;
	}

	private final ViewHolder viewHolder = new ViewHolder();

	public FullscreenLoadingView(Context context) {
		super(context);
		this.configureView(context);
	}

	public FullscreenLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configureView(context);
	}

	public FullscreenLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.configureView(context);
	}

	/**
	 * Sets the title of this loading view
	 * 
	 * @param title
	 */
	public void setMessage(String title) {
		this.viewHolder.titleTextView.setText(title);
	}

	// ########## Internal ##########

	private void configureView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated layout its child, so the ids below are looked
		// up in this subtree.
		layoutInflater.inflate(R.layout.fullscreen_loading_view, this, true);

		this.viewHolder.contentLayout  	= this.findViewById(R.id.fullscreenLoading_contentLayout);
		this.viewHolder.titleTextView  	= (TextView) this.findViewById(R.id.fullscreenLoading_titleTextView);

		// Preview tools cannot reach ApplicationManager, so theming and click handling are applied
		// only at run time.
		if (!this.isInEditMode()) {
			UITheme uiTheme = ApplicationManager.getInstance().getUiTheme();

			uiTheme.configureTextView(this.viewHolder.titleTextView);
			
			// Prevent clicks from passing through the overlay
			this.viewHolder.contentLayout.setOnClickListener(new OnClickListener() {
				
				// An empty handler still marks the layout clickable, which is what consumes the
				// taps.
				@Override
				public void onClick(View v) {
					// Do nothing
				}
			});
			// Long presses are not claimed, so only plain taps are absorbed here.
			this.viewHolder.contentLayout.setLongClickable(false);
		}
	}
}
