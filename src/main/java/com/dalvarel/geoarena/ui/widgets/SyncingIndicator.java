/*
 * Progress indicator for syncing, built from its own layout. Each constructor inflates that layout
 * into this view and keeps a reference to its progress bar.
 */
package com.dalvarel.geoarena.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvarel.geoarena.R;

public class SyncingIndicator extends RelativeLayout {

	private ProgressBar progressBar;

	public SyncingIndicator(Context context) {
		super(context);
		this.configureView(context);
	}

	public SyncingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configureView(context);
	}

	public SyncingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.configureView(context);
	}

	// ########## Internal ##########

	private void configureView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attach set to true, inflate returns this view, so the progress bar is found inside
		// this view's children.
		View subLayout = layoutInflater.inflate(R.layout.syncing_indicator, this, true);

		this.progressBar = (ProgressBar) subLayout.findViewById(R.id.syncingIndicator_progressBar);
	}
}
