/*
 * The Play tab of the main menu. It inflates its layout, binds its views and wires a topic
 * selector to a category list that shows singleplayer categories for the chosen topic. Picking a
 * category reads the current account's stored results for it and shows either a "not played" panel
 * or four animated pie graphs with their captions. The map and quiz buttons build a game session
 * for the selected category and hand it to the main activity. As a syncing listener registered in
 * the constructor, it reloads topics and categories after each main sync that ends without error.
 */
package com.dalvarel.geoarena.ui.menus.mainmenutabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.game.GameMode;
import com.dalvarel.geoarena.game.GameScore;
import com.dalvarel.geoarena.game.GameSession;
import com.dalvarel.geoarena.game.QuestionsMode;
import com.dalvarel.geoarena.misc.PieGraphUtil;
import com.dalvarel.geoarena.ui.MainActivity;
import com.dalvarel.geoarena.ui.widgets.CategoryListView;
import com.dalvarel.geoarena.ui.widgets.TopicSelector;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.ViewElement;
import com.galtatro.commons.Log;

public class PlayTab extends ViewElement implements RestClient.SyncingListener {

    /**
     * Animation length given to each of the four pie graphs in configureGraphs when they move to
     * new slice values.
     */
    static final int GRAPH_ANIMATION_IN_MILLIS = 300;

    /**
     * Holds every view reference; configureUI fills it once, and every later method reads from it.
     */
    final ViewHolder viewHolder = new ViewHolder();

    /**
     * Inflates the tab layout without attaching it to parentLayout, then binds views before
     * registering for sync events, so a sync that finishes later finds all holder fields set when
     * refreshUI runs.
     */
    public PlayTab(final Activity parentActivity, final ViewGroup parentLayout) {
        super(parentActivity, parentLayout);

        // Inflate layouts
        this.viewHolder.contentLayout = (ViewGroup) parentActivity.getLayoutInflater().inflate(R.layout.menu_tab_play,
                                                                                               parentLayout,
                                                                                               false);

        this.configureUI();
        ApplicationManager.getInstance().getRestClient().addSyncingListener(this);
    }

    /**
     * Undoes the listener registration made in the constructor.
     */
    @Override
    protected void finalize() throws Throwable {
        ApplicationManager.getInstance().getRestClient().removeSyncingListener(this);
        super.finalize();
    }

    @Override
    public ViewGroup getContentLayout() {
        return this.viewHolder.contentLayout;
    }

    @Override
    public void syncingMainDidStart() {

    }

    /**
     * Only a sync without error rebuilds the topic and category lists; a failed sync leaves the
     * current lists on screen.
     */
    @Override
    public void syncingMainDidEnd(final Throwable error) {
        if (error == null) {
            this.refreshUI();
        }
    }

    @Override
    public void syncingLocationsDidStart() {

    }

    @Override
    public void syncingLocationsDidEnd(final Throwable error) {

    }

    /**
     * Lookups must come first, since the configure helpers, the delegates and refreshUI all
     * dereference the holder fields set here.
     */
    private void configureUI() {

        this.viewHolder.topicSelector = (TopicSelector) this.getContentLayout()
                .findViewById(R.id.playTab_topicSelector);
        this.viewHolder.categoryListView = (CategoryListView) this.getContentLayout()
                .findViewById(R.id.playTab_categoriesListView);
        this.viewHolder.notPlayedTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_notPlayedTextView);
        this.viewHolder.notPlayedLayout = (ViewGroup) this.getContentLayout()
                .findViewById(R.id.playTab_notPlayedLayout);
        this.viewHolder.playedLayout = (ViewGroup) this.getContentLayout().findViewById(R.id.playTab_playedLayout);
        this.viewHolder.averageScoreGraph = (PieGraph) this.getContentLayout()
                .findViewById(R.id.playTab_averageScoreGraph);
        this.viewHolder.averageScoreTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_averageScoreTextView);
        this.viewHolder.averageScoreDescTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_averageScoreDescTextView);
        this.viewHolder.roundsPlayedGraph = (PieGraph) this.getContentLayout()
                .findViewById(R.id.playTab_roundsPlayedGraph);
        this.viewHolder.roundsPlayedTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_roundsPlayedTextView);
        this.viewHolder.roundsPlayedDescTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_roundsPlayedDescTextView);
        this.viewHolder.averageTimeGraph = (PieGraph) this.getContentLayout()
                .findViewById(R.id.playTab_averageTimeGraph);
        this.viewHolder.averageTimeTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_averageTimeTextView);
        this.viewHolder.averageTimeDescTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_averageTimeDescTextView);
        this.viewHolder.totalTimeGraph = (PieGraph) this.getContentLayout().findViewById(R.id.playTab_totalTimeGraph);
        this.viewHolder.totalTimeTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_totalTimeTextView);
        this.viewHolder.totalTimeDescTextView = (TextView) this.getContentLayout()
                .findViewById(R.id.playTab_totalTimeDescTextView);

        this.configureTextViews();
        this.configureButtons();
        this.configureGraphs();

        // Set delegates
        this.viewHolder.topicSelector.setDelegate(new TopicSelector.TopicSelectorDelegate() {
            @Override
            public void didSelectTopic(final Topic topic) {
                PlayTab.this.viewHolder.categoryListView.setCategoriesForTopic(topic, GameMode.Singleplayer);
            }
        });
        // Category selection is routed to didSelectCategory, which updates the statistics panels.
        this.viewHolder.categoryListView.setDelegate(new CategoryListView.CategoryListViewDelegate() {
            @Override
            public void didSelectCategory(final Category category) {
                PlayTab.this.didSelectCategory(category);
            }
        });

        // Fills the selector and list from the database once the views and delegates are in place.
        this.refreshUI();
    }

    /**
     * Applies the app-wide text styling to each label held by the holder, one by one.
     */
    private void configureTextViews() {
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.notPlayedTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.averageScoreTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.averageScoreDescTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.roundsPlayedTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.roundsPlayedDescTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.averageTimeTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.averageTimeDescTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.totalTimeTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.totalTimeDescTextView);
    }

    /**
     * Gives each graph three slices in a fixed order that didSelectCategory relies on: slice 0 is
     * the category's own value, slice 1 is the rest, and slice 2 starts at 1.0 so that a graph
     * with no data is drawn as a full grey ring.
     */
    private void configureGraphs() {
        int sliceUnreachableColour;
        int slicePlayedColour;
        int sliceUnplayedColour;

        sliceUnreachableColour = Android.getApplication().getResources().getColor(R.color.j_light_green);
        slicePlayedColour = Android.getApplication().getResources().getColor(R.color.j_red);
        sliceUnplayedColour = Android.getApplication().getResources().getColor(R.color.j_lightest_grey);

        PieGraph[] pieGraphs = new PieGraph[4];
        int currentIndex = 0;
        pieGraphs[currentIndex++] = this.viewHolder.averageScoreGraph;
        pieGraphs[currentIndex++] = this.viewHolder.roundsPlayedGraph;
        pieGraphs[currentIndex++] = this.viewHolder.averageTimeGraph;
        pieGraphs[currentIndex++] = this.viewHolder.totalTimeGraph;

        // The first entry is the average-score graph. It gets a different inner ratio and a red
        // remainder slice, where the other three use grey.
        for (int i = 0; i < pieGraphs.length; i++) {
            PieGraph graph = pieGraphs[i];
            if (i == 0) {
                graph.setInnerCircleRatio(214);
            } else {
                graph.setInnerCircleRatio(198);
            }
            PieGraphUtil.addSliceToGraph(graph, 0.0f, sliceUnreachableColour);
            PieGraphUtil.addSliceToGraph(graph, 0.0f, i == 0 ? slicePlayedColour : sliceUnplayedColour);
            PieGraphUtil.addSliceToGraph(graph, 1.0f, sliceUnplayedColour);
            graph.setDuration(GRAPH_ANIMATION_IN_MILLIS);
            graph.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    /**
     * Reloads all topics, then asks the list for the categories of whatever topic the selector
     * reports as selected after that reload.
     */
    private void refreshUI() {
        this.viewHolder.topicSelector.refreshWithTopics(ApplicationManager.getInstance().getDatabase().topics.getAll());
        this.viewHolder.categoryListView.setCategoriesForTopic(this.viewHolder.topicSelector.getSelectedTopic(),
                                                               GameMode.Singleplayer);
    }

    /**
     * Both buttons get the shared button theme and forward clicks to startNewGame with their own
     * questions mode.
     */
    private void configureButtons() {
        Button mapModeButton = (Button) this.getContentLayout().findViewById(R.id.playTab_mapModeButton);

        ApplicationManager.getInstance().getUiTheme().configureButton(mapModeButton);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTab.this.mapModeButtonAction();
            }
        });

        Button quizModeButton = (Button) this.getContentLayout().findViewById(R.id.playTab_quizModeButton);

        ApplicationManager.getInstance().getUiTheme().configureButton(quizModeButton);
        quizModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayTab.this.quizModeButtonAction();
            }
        });
    }

    private void quizModeButtonAction() {
        Log.verbose("quizModeButton onClick");
        this.startNewGame(QuestionsMode.QuizMode);
    }

    private void mapModeButtonAction() {
        Log.verbose("mapModeButton onClick");
        this.startNewGame(QuestionsMode.MapMode);
    }

    /**
     * Uses the category currently selected in the list and requires the parent activity to be a
     * MainActivity, because of the cast below.
     */
    private void startNewGame(final QuestionsMode questionsMode) {
        GameSession gameSession = new GameSession(questionsMode, this.viewHolder.categoryListView.getSelectedCategory(),
                                                  false);

        Log.debug("Starting a new game with the category '" + gameSession.getCategory().getTitle() + "'");
        ((MainActivity) this.getParentActivity()).syncAndStartGame(gameSession);
    }

    /**
     * Looks up the stored stats for this account and category. Zero or fewer rounds shows only the
     * "not played" layout. Otherwise each graph receives goal values for slices 0 and 1, its slice
     * 2 is zeroed to clear the initial grey ring, and all four graphs are then animated.
     */
    private void didSelectCategory(final Category category) {
        Log.verbose("New category was selected: " + category.getTitle());

        Account currentAccount = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        Database database = ApplicationManager.getInstance().getDatabase();
        CategoryUserData categoryUserData = database.categoryUserData.getUserData(currentAccount, category);

        if (categoryUserData.getTotalRounds() <= 0) {
            this.viewHolder.playedLayout.setVisibility(View.GONE);
            this.viewHolder.notPlayedLayout.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.notPlayedLayout.setVisibility(View.GONE);
            this.viewHolder.playedLayout.setVisibility(View.VISIBLE);

            // The average score is shown with one decimal place.
            this.viewHolder.averageScoreTextView
                    .setText(String.format("%.1f", categoryUserData.getAveragePoints()));
            PieGraph averageScoreGraph = this.viewHolder.averageScoreGraph;
            averageScoreGraph.getSlice(0)
                    .setGoalValue(categoryUserData.getAveragePoints());
            // The red remainder is the distance from the average to the maximum score, so slices 0
            // and 1 together add up to the maximum.
            averageScoreGraph.getSlice(1)
                    .setGoalValue(GameScore.maxScore().value() -
                                  categoryUserData.getAveragePoints());
            averageScoreGraph.getSlice(2)
                    .setGoalValue(0.0f);

            this.viewHolder.roundsPlayedTextView
                    .setText(String.format("%d", categoryUserData.getTotalRounds()));
            PieGraph roundsPlayedGraph = this.viewHolder.roundsPlayedGraph;
            // Compares this category's rounds with the account's overall total: for example, 4 of
            // 10 rounds gives slices 4 and 6.
            roundsPlayedGraph.getSlice(0)
                    .setGoalValue(categoryUserData.getTotalRounds());
            roundsPlayedGraph.getSlice(1)
                    .setGoalValue(currentAccount.getTotalRounds() -
                                  categoryUserData.getTotalRounds());
            roundsPlayedGraph.getSlice(2)
                    .setGoalValue(0.0f);

            // Safe from division by zero because this branch runs only when total rounds are above
            // zero. The division is integer, so 50,000 ms over 4 rounds gives 12,500 ms.
            long averageTime = categoryUserData.getTotalTimeInMillis() / categoryUserData.getTotalRounds();
            this.viewHolder.averageTimeTextView.setText(this.stringFromTime(averageTime));
            PieGraph averageTimeGraph = this.viewHolder.averageTimeGraph;
            // Slice values are in whole seconds, truncated; 12,500 ms becomes 12, and slice 1
            // becomes 22 − 12 = 10.
            averageTimeGraph.getSlice(0)
                    .setGoalValue(averageTime / 1000L);
            averageTimeGraph.getSlice(1)
                    .setGoalValue(22 - averageTime / 1000L);
            averageTimeGraph.getSlice(2)
                    .setGoalValue(0.0f);

            this.viewHolder.totalTimeTextView.setText(this.stringFromTime(categoryUserData.getTotalTimeInMillis()));
            PieGraph totalTimeGraph = this.viewHolder.totalTimeGraph;
            // Both slices stay in milliseconds: this category's total time against the rest of the
            // account's total time.
            totalTimeGraph.getSlice(0)
                    .setGoalValue(categoryUserData.getTotalTimeInMillis());
            totalTimeGraph.getSlice(1)
                    .setGoalValue(currentAccount.getTotalTime() -
                                  categoryUserData.getTotalTimeInMillis());
            totalTimeGraph.getSlice(2)
                    .setGoalValue(0.0f);

            // Animation starts only after every graph's goal values are set, using the duration
            // and interpolator from configureGraphs.
            averageScoreGraph.animateToGoalValues();
            roundsPlayedGraph.animateToGoalValues();
            averageTimeGraph.animateToGoalValues();
            totalTimeGraph.animateToGoalValues();
        }
    }

    /**
     * Truncates to the largest unit that is at least one and returns only that unit. For example,
     * 90,061,000 ms is 90,061 s, 1,501 m, 25 h and 1 d, so the result is "1d". Anything under a
     * minute is shown in seconds, including "0s".
     */
    private String stringFromTime(final long timeInMillis) {
        long seconds = timeInMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long years = days / 365;

        if (years >= 1) {
            return years + "y";
        }
        if (days >= 1) {
            return days + "d";
        }
        if (hours >= 1) {
            return hours + "h";
        }
        if (minutes >= 1) {
            return minutes + "m";
        }
        return seconds + "s";
    }

    /**
     * Plain field bag for the inflated views, so that lookups run once in configureUI rather than
     * on each refresh.
     */
    private static class ViewHolder {

        ViewGroup contentLayout;

        TopicSelector topicSelector;
        CategoryListView categoryListView;
        TextView notPlayedTextView;

        ViewGroup notPlayedLayout;
        ViewGroup playedLayout;
        PieGraph averageScoreGraph;
        TextView averageScoreTextView;
        TextView averageScoreDescTextView;
        PieGraph roundsPlayedGraph;
        TextView roundsPlayedTextView;
        TextView roundsPlayedDescTextView;
        PieGraph averageTimeGraph;
        TextView averageTimeTextView;
        TextView averageTimeDescTextView;
        PieGraph totalTimeGraph;
        TextView totalTimeTextView;
        TextView totalTimeDescTextView;
    }
}
