/*
 * Pairs a TopicListView with a title label, inflating topic_selector_view into itself and passing
 * selections outward. Outside the layout editor it becomes the list's delegate. A committed
 * selection logs, sets the label and is forwarded to its own optional delegate, while scrolling
 * only updates the label. Tapping the label selects position 0, and refreshWithTopics and
 * getSelectedTopic pass straight through to the list.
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
import com.dalvarel.geoarena.data.models.Topic;
import com.galtatro.commons.Log;

import java.util.List;

public class TopicSelector extends RelativeLayout {

    /**
     * Called only for committed selections, never while scrolling.
     */
    public interface TopicSelectorDelegate {
        public void didSelectTopic(Topic topic);
    }

    private static class ViewHolder {
        View contentView;
        TopicListView topicListView;
        TextView topicTitleTextView;
    }

    private final ViewHolder viewHolder = new ViewHolder();
    private TopicSelectorDelegate delegate = null;

    public TopicSelector(Context context) {
        super(context);
        this.configureView(context);
    }

    public TopicSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configureView(context);
    }

    public TopicSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.configureView(context);
    }

    /**
     * The list appends its own fillers and simulates a click on the first entry.
     */
    public void refreshWithTopics(List<Topic> topics) {
        this.viewHolder.topicListView.setTopics(topics);
    }

    public Topic getSelectedTopic() {
        return this.viewHolder.topicListView.getSelectedTopic();
    }

    //
    // Private methods
    //

    private void configureView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets the findViewById calls below search its
        // children.
        inflater.inflate(R.layout.topic_selector_view, this, true);

        this.viewHolder.contentView = this.findViewById(R.id.topicSelector_contentLayout);
        this.viewHolder.topicListView = (TopicListView) this.viewHolder.contentView.findViewById(R.id.topicSelector_topicsListView);
        this.viewHolder.topicTitleTextView = (TextView) this.viewHolder.contentView.findViewById(R.id.topicSelector_topicTitleTextView);

        // Theme setup and delegate wiring need ApplicationManager, so the layout editor preview
        // gets only the bare layout.
        if (!this.isInEditMode()) {
            ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.topicTitleTextView);
            // The list's constructor already made its first selection during inflation, before
            // this delegate exists, so that selection never updates the label or reaches the outer
            // delegate.
            this.viewHolder.topicListView.setDelegate(new TopicListView.TopicListViewDelegate() {
                @Override
                public void didSelectTopic(Topic topic) {
                    Log.verbose("New topic was selected: " + topic.getTitle());

                    TopicSelector.this.viewHolder.topicTitleTextView.setText(topic.getTitle());

                    if (TopicSelector.this.delegate != null) {
                        TopicSelector.this.delegate.didSelectTopic(topic);
                    }
                }

                @Override
                public void didScrollOverTopic(Topic topic) {
                    // Previews the topic passing under the scroll without committing it or telling
                    // the outer delegate.
                    TopicSelector.this.viewHolder.topicTitleTextView.setText(topic.getTitle());
                }
            });

            this.viewHolder.topicTitleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setSelectedItem commits and notifies even when position 0 holds a filler.
                    TopicSelector.this.viewHolder.topicListView.setSelectedItem(0);
                }
            });
        }
    }

    //
    // Getters/Setters
    //

    public TopicSelectorDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TopicSelectorDelegate delegate) {
        this.delegate = delegate;
    }

}
