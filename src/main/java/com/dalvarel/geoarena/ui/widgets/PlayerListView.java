/*
 * Shows a list of players, each row with a name and a remove button. The players list is shared
 * with the adapter and changed in place, with notifyDataSetChanged after every change. A tap on a
 * row's remove button reports that row's player to the delegate. The list itself removes nothing
 * until removePlayer is called.
 */
package com.dalvarel.geoarena.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Player;
import com.galtatro.android.mkcommons.Android;

import java.util.ArrayList;
import java.util.List;

/**
 * PlayerListView.java
 * GeoArena
 * 
 */
public class PlayerListView extends ListView {

	private static class ListItemViewHolder {
		TextView playerTextView;
		Button removePlayerButton;
	}

	/**
	 * This instance is the adapter's backing list, so it must never be reassigned, only mutated.
	 */
	private final List<Player> players = new ArrayList<Player>();
	private PlayerListAdapter playerListAdapter = null;
	private PlayerListViewDelegate delegate = null;

	public PlayerListView(Context context) {
		super(context);
		this.configurePlayerList();
	}

	public PlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configurePlayerList();
	}

	public PlayerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.configurePlayerList();
	}

	public List<Player> getPlayers() {
		return this.players;
	}

	/**
	 * Loads the players from the provided list.
	 */
	public void setPlayers(List<Player> players) {
		// Empties the list by removing its own elements, then copies in the new players.
		this.players.removeAll(this.players);
		this.players.addAll(players);
		this.playerListAdapter.notifyDataSetChanged();

		// Clicks row 0 after loading. No item click listener is set here, so this has no effect
		// beyond the list's own handling.
		if (this.players.size() > 0) {
			this.setSelection(0);
			this.performItemClick(this, 0, this.getItemIdAtPosition(0));
		}
	}

	public void addPlayer(Player player) {
		// New players go to the top, shifting existing rows down by one.
		this.players.add(0, player);
		this.playerListAdapter.notifyDataSetChanged();
	}

	public void removePlayer(Player player) {
		// The loop runs over a copy, so removing from this.players does not disturb the iteration.
		// Every player with a matching username is removed, duplicates included.
		List<Player> players = new ArrayList<Player>(this.players);
		for (Player listItem : players) {
			if (listItem.getUsername().equals(player.getUsername())) {
				this.players.remove(listItem);
			}
		}
		this.playerListAdapter.notifyDataSetChanged();
	}

	// ########## Internal ##########

	private void configurePlayerList() {
		// In layout preview no adapter is created, so playerListAdapter stays null there.
		if (!this.isInEditMode()) {
			// Set up the list view.
			this.playerListAdapter = new PlayerListAdapter(this.getContext(),
					android.R.layout.simple_list_item_1, this.players);
			this.setAdapter(this.playerListAdapter);

			if (this.players.size() > 0) {
				this.setSelection(0);
				this.performItemClick(this, 0, this.getItemIdAtPosition(0));
			}
		}
	}

	// ########## Getters / Setters ##########

	public PlayerListViewDelegate getDelegate() {
		return this.delegate;
	}

	public void setDelegate(PlayerListViewDelegate delegate) {
		this.delegate = delegate;
	}

	// ###################
	// ########## Adapter

	private class PlayerListAdapter extends ArrayAdapter<Player> {

		public PlayerListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public PlayerListAdapter(Context context, int textViewResourceId, List<Player> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			final ListItemViewHolder viewHolder;
			final ListItemViewHolder holder;

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) Android.getApplication()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.list_item_players, parent, false);

				viewHolder = new ListItemViewHolder();

				viewHolder.playerTextView = (TextView) rowView
						.findViewById(R.id.listItemPlayer_playerTextView);
				viewHolder.removePlayerButton = (Button) rowView
						.findViewById(R.id.listItemPlayer_removePlayerButton);

				rowView.setTag(viewHolder);

				ApplicationManager.getInstance().getUiTheme()
						.configureTextView(viewHolder.playerTextView);

				holder = viewHolder;

				// The listener is created once per inflated row. It reads the player from the
				// button's tag at click time, so a recycled row reports the player it currently
				// shows.
				viewHolder.removePlayerButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (PlayerListView.this.delegate != null) {
							// Only the delegate is told. Removing the row requires a later
							// removePlayer call.
							PlayerListView.this.delegate.didRemovePlayer((Player) holder.removePlayerButton.getTag());
						}
					}
				});
			} else {
				holder = (ListItemViewHolder) rowView.getTag();
			}

			Player player = this.getItem(position);
			holder.playerTextView.setText(player.getUsername());

			// The tag is refreshed on every bind, recycled rows included, so the click listener
			// always reads the current player.
			holder.removePlayerButton.setTag(player);

			return rowView;
		}
	}

	// ############################
	// ########## Local delegates

	public interface PlayerListViewDelegate {

		public void didRemovePlayer(Player player);
	}
}
