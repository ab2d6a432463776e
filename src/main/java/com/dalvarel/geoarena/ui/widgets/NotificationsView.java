/*
 * Banner view that shows a single message line. Each constructor inflates the notifications layout
 * into this view and caches the message and content views. Outside layout preview, the message is
 * styled by the application's UI theme. setMessage writes the given text straight into the cached
 * message view.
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

public class NotificationsView extends RelativeLayout {

	private static class ViewHolder {
		TextView messageTextView;
		View contentLayout;
	}

	private final ViewHolder viewHolder = new ViewHolder();

	public NotificationsView(Context context) {
		super(context);
		this.configureView(context);
	}

	public NotificationsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configureView(context);
	}

	public NotificationsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.configureView(context);
	}

	/**
	 * Sets the message of this notification view
	 * 
	 * @param title
	 */
	public void setMessage(String title) {
		this.viewHolder.messageTextView.setText(title);
	}

	// ########## Internal ##########

	private void configureView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout under this view, so findViewById below
		// searches it.
		layoutInflater.inflate(R.layout.notifications_view, this, true);

		this.viewHolder.contentLayout  	= this.findViewById(R.id.notificationsView_contentLayout);
		this.viewHolder.messageTextView  	= (TextView) this.findViewById(R.id.notificationsView_message);

		// In layout preview ApplicationManager is skipped, so the message keeps its layout
		// styling.
		if (!this.isInEditMode()) {
			UITheme uiTheme = ApplicationManager.getInstance().getUiTheme();

			uiTheme.configureTextView(this.viewHolder.messageTextView);
		}
	}
}
