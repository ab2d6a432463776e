/*
 * Shows topics as a horizontal strip of images and tracks which one is selected, reporting changes
 * to an optional delegate. Outside the layout editor, the constructor loads every topic from the
 * application database and appends blank filler topics. It binds them through an inner
 * ArrayAdapter built over the same list object, then wires click and scroll listeners. A click on
 * a real topic, a stop in scrolling, or setSelectedItem each route through topicDidChangeTo, which
 * records the selection and calls didSelectTopic. A change in the first visible item during a
 * scroll only calls didScrollOverTopic.
 */
package com.dalvarel.geoarena.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Topic;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class TopicListView extends HListView {

    /**
     * didSelectTopic fires when a selection is committed; didScrollOverTopic fires while scrolling
     * each time the first visible position changes, and does not change the selection.
     */
    public interface TopicListViewDelegate {
        public void didSelectTopic(Topic topic);
        public void didScrollOverTopic(Topic topic);
    }

    /**
     * Cached on each row with setTag, so a recycled row skips findViewById in getView.
     */
    private static class ListItemViewHolder {
        ImageView imageView;
    }

    /**
     * The adapter is built over this exact list object, so it is mutated in place and never
     * reassigned. It ends with filler topics whose fields are all empty strings.
     */
    private final List<Topic> topics = new ArrayList<Topic>();
    /**
     * Stays null in the layout editor, because configureTopicsList builds it only outside edit
     * mode.
     */
    private TopicsListAdapter topicsListAdapter = null;
    private TopicListViewDelegate delegate = null;
    /**
     * Null until topicDidChangeTo commits a topic; getSelectedTopic falls back to the first entry
     * until then.
     */
    private Topic selectedTopic = null;

    public TopicListView(Context context) {
        super(context);
        configureTopicsList();
    }

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureTopicsList();
    }

    public TopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureTopicsList();
    }

    /**
     * Returns the live list, fillers included, so changes made by callers reach the adapter.
     */
    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Replaces the contents rather than the list so the adapter, which holds the same object,
     * keeps working. Eight fillers are appended here, against nine at construction. A simulated
     * click on position 0 then commits it through the click listener, but only if it is a real
     * topic; with an empty argument, position 0 is a filler and the old selection stays.
     */
    public void setTopics(List<Topic> topics) {
        this.topics.removeAll(this.topics);
        this.topics.addAll(topics);

        // Add fillers
        for (int i = 0; i < 8; i++) {
            this.topics.add(new Topic("", "", false, ""));
        }
        this.topicsListAdapter.notifyDataSetChanged();

        if (this.topics.size() > 0) {
            this.setSelection(0);
            this.performItemClick(this, 0, this.getItemIdAtPosition(0));
        }
    }

    /**
     * With nothing committed this returns the first entry, which is a filler when there are no
     * real topics; it returns null only for an empty list.
     */
    public Topic getSelectedTopic() {
        return (this.selectedTopic == null && this.topics.size() > 0 ? this.topics.get(0) : this.selectedTopic);
    }

    /**
     * Positions past the end are clamped to the last entry, which is normally a filler. For
     * example, 3 topics plus 8 fillers make 11 entries, so position 20 selects index 10. Unlike a
     * click, this commits and notifies even for a filler.
     */
    public void setSelectedItem(int position) {
        Topic topic;
        if (position > this.topics.size() - 1) {
            this.setSelection(this.topics.size() - 1);
            topic = this.topics.get(this.topics.size() - 1);
        } else {
            this.setSelection(position);
            topic = this.topics.get(position);
        }

        this.topicDidChangeTo(topic);
    }

    //
    // Private methods
    //

    private void configureTopicsList() {
        // The layout editor preview skips all of this, so the view draws there without
        // ApplicationManager; the list then stays empty and has no adapter.
        if (!this.isInEditMode()) {
            this.topics.addAll(ApplicationManager.getInstance().getDatabase().topics.getAll());

            // Add fillers
            for (int i = 0; i < 9; i++) {
                // Fillers have empty uuid, title and image, so getView draws no picture for them
                // and the click listener ignores them.
                this.topics.add(new Topic("", "", false, ""));
            }

            // The built-in layout id only satisfies the ArrayAdapter constructor; getView inflates
            // its own row layout.
            this.topicsListAdapter = new TopicsListAdapter(this.getContext(), android.R.layout.simple_list_item_1, this.topics);
            this.setAdapter(this.topicsListAdapter);

            this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Topic topic = (Topic) parent.getItemAtPosition(position);
                    // Only a topic with non-empty uuid, title and image is committed, so tapping a
                    // filler changes nothing.
                    if (!topic.getUuid().equals("") && !topic.getTitle().equals("") && !topic.getImage().equals("")) {
                        TopicListView.this.setSelection(position);
                        TopicListView.this.topicDidChangeTo(topic);
                    }
                }
            });

            this.setOnScrollListener(new AbsHListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // If the user stopped scrolling, select the first visible item
                            int visibleItem = TopicListView.this.getFirstVisiblePosition();
                            TopicListView.this.setSelection(visibleItem);
                            // This path does not filter fillers, so a scroll that stops with a
                            // filler first commits that filler.
                            Topic topic = TopicListView.this.topics.get(visibleItem);
                            TopicListView.this.topicDidChangeTo(topic);
                            break;
                    }
                }

                // onScroll fires many times during one scroll, so the last reported position is
                // kept and the delegate is told only when it changes. It starts at -1 so the first
                // callback always reports.
                private int previousFirstVisibleItem = -1;

                @Override
                public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (this.previousFirstVisibleItem != firstVisibleItem) {
                        this.previousFirstVisibleItem = firstVisibleItem;

                        int itemIndex = TopicListView.this.getFirstVisiblePosition();
                        if (TopicListView.this.getDelegate() != null) {
                            // The topic is taken from the view's first visible position, not from
                            // the firstVisibleItem argument.
                            Topic topic = TopicListView.this.topics.get(itemIndex);
                            TopicListView.this.getDelegate().didScrollOverTopic(topic);
                        }
                    }
                }
            });

            // At this point the delegate is still null, so this simulated click only sets
            // selectedTopic, and only if the first entry is a real topic.
            if (this.topics.size() > 0) {
                this.setSelection(0);
                this.performItemClick(this, 0, this.getItemIdAtPosition(0));
            }
        }
    }

    /**
     * Single commit point for clicks, scroll stops and setSelectedItem.
     */
    private void topicDidChangeTo(Topic topic) {
        this.selectedTopic = topic;
        if (this.getDelegate() != null) {
            this.getDelegate().didSelectTopic(topic);
        }
    }

    //
    // Getters/Setters
    //

    public TopicListViewDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TopicListViewDelegate topicListDelegate) {
        this.delegate = topicListDelegate;
    }

    // Private inner classes

    private class TopicsListAdapter extends ArrayAdapter<Topic> {

        public TopicsListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public TopicsListAdapter(Context context, int textViewResourceId, List<Topic> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ListItemViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) Android.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_topics, parent, false);

                viewHolder = new ListItemViewHolder();
                viewHolder.imageView = (ImageView) rowView.findViewById(R.id.listItemTopics_imageView);
                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (ListItemViewHolder) rowView.getTag();
            }

            // Get topic object from list
            Topic topic = this.getItem(position);

            // Get the image file
            String imageName = topic.getImage().replace(".png", "");

            int imageResourceId = Android.getApplication().getResources().getIdentifier(imageName, "drawable", Android.getPackageName());
            // getIdentifier returns 0 when no drawable matches. The image is cleared so a recycled
            // row does not keep the previous topic's picture. Fillers have empty titles, so only
            // real topics with a missing image are logged.
            if (imageResourceId == 0) {
                if (!topic.getTitle().equals("")) {
                    Log.verbose("Topic image not found: " + imageName);
                }
                viewHolder.imageView.setImageDrawable(null);
            } else {
                viewHolder.imageView.setImageResource(imageResourceId);
            }

            return rowView;
        }
    }

}
