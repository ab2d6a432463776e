/*
 * Builds the Learn tab of the main menu. It inflates the tab layout, looks up its views once into
 * a holder, and shows either an unlock panel or the learning content, depending on whether learn
 * mode is unlocked. A topic selector fills the category list. Picking a category either fills a
 * pie chart with how many of that category's locations sit in each learning box, or shows a
 * not-played layout when the category has no grade yet. The map and quiz buttons build a game
 * session for the selected category and hand it to the main activity. The tab listens to the REST
 * client and the premium manager: it reloads topics after a successful main sync and re-checks the
 * unlock state after any purchase.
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
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.game.GameMode;
import com.dalvarel.geoarena.game.GameSession;
import com.dalvarel.geoarena.game.QuestionsMode;
import com.dalvarel.geoarena.misc.PieGraphUtil;
import com.dalvarel.geoarena.ui.MainActivity;
import com.dalvarel.geoarena.ui.widgets.CategoryListView;
import com.dalvarel.geoarena.ui.widgets.TopicSelector;
import com.dalvarel.geoarena.ui.widgets.UnlockTabView;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.ViewElement;
import com.galtatro.commons.Log;

public class LearnTab extends ViewElement implements RestClient.SyncingListener, PremiumModeManager.PurchaseListener {
    /**
     * Length of the score pie chart's move from old to new slice values; configureGraphs passes it
     * to the graph.
     */
    static final int GRAPH_ANIMATION_IN_MILLIS = 300;
    /**
     * Holds every view that configureUI looks up. Each field stays null until then, so any code
     * that touches the holder must run after configureUI.
     */
    final ViewHolder viewHolder = new ViewHolder();

    public LearnTab(Activity parentActivity, ViewGroup parentLayout) {
        super(parentActivity, parentLayout);

        // Inflated with attachToRoot false, so the view is not added to parentLayout here. This
        // must come before configureUI, because getContentLayout returns this field and every
        // lookup searches inside it.
        this.viewHolder.contentLayout = (ViewGroup) parentActivity.getLayoutInflater().inflate(R.layout.menu_tab_learn, parentLayout, false);
        this.configureUI();

        // Listeners are registered only after the views are wired, because the callbacks reach
        // refreshUI or updatePaidStatus, and both dereference holder fields.
        ApplicationManager.getInstance().getRestClient().addSyncingListener(this);
        ApplicationManager.getInstance().getPremiumModeManager().addPurchaseListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        ApplicationManager.getInstance().getRestClient().removeSyncingListener(this);
        super.finalize();
    }

    @Override
    public ViewGroup getContentLayout() {
        return viewHolder.contentLayout;
    }

    //region Listener implementation
    @Override
    public void syncingMainDidStart() {

    }

    @Override
    public void syncingMainDidEnd(Throwable error) {
        // A failed sync leaves the shown topics and categories as they were; only a successful
        // sync reloads them from the database.
        if (error == null) {
            refreshUI();
        }
    }

    @Override
    public void syncingLocationsDidStart() {

    }

    @Override
    public void syncingLocationsDidEnd(Throwable error) {

    }

    @Override
    public void didPurchaseProduct(PremiumModeManager.Product product) {
        // Called for any product. updatePaidStatus re-reads the learn unlock flag, so a purchase
        // that does not unlock learn mode leaves the tab locked.
        updatePaidStatus();
    }

    @Override
    public void didStartStoreConnection() {

    }

    @Override
    public void didEndStoreConnection() {

    }

    @Override
    public void storeConnectionDidFail() {

    }
    //endregion

    private void configureUI() {
        // Every lookup searches the inflated content layout, and each cast assumes menu_tab_learn
        // declares that id with that view type.
        this.viewHolder.topicSelector = (TopicSelector) this.getContentLayout().findViewById(R.id.learnTab_topicSelector);
        this.viewHolder.lockedContainer = (UnlockTabView) this.viewHolder.contentLayout.findViewById(R.id.learnTab_lockedContainer);
        this.viewHolder.unlockedContainer = (ViewGroup) this.viewHolder.contentLayout.findViewById(R.id.learnTab_unlockedContainer);
        this.viewHolder.categoryListView = (CategoryListView) this.getContentLayout().findViewById(R.id.learnTab_categoriesListView);
        this.viewHolder.notPlayedTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_notPlayedTextView);
        this.viewHolder.notPlayedLayout = (ViewGroup) this.getContentLayout().findViewById(R.id.learnTab_notPlayedLayout);
        this.viewHolder.playedLayout = (ViewGroup) this.getContentLayout().findViewById(R.id.learnTab_playedLayout);
        this.viewHolder.scoreGraph = (PieGraph) this.getContentLayout().findViewById(R.id.learnTab_scoreGraph);
        this.viewHolder.scoreTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_scoreTextView);
        this.viewHolder.averageScoreDescTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_averageScoreDescTextView);
        this.viewHolder.legendNotPlayedTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_legendNotPlayedTextView);
        this.viewHolder.legendWrongTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_legendWrongTextView);
        this.viewHolder.legendRightTwiceTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_legendRightTwiceTextView);
        this.viewHolder.legendRightOnceTextView = (TextView) this.getContentLayout().findViewById(R.id.learnTab_legendRightOnceTextView);

        // These three helpers read the holder fields set just above, so they must follow the
        // lookups.
        this.configureTextViews();
        this.configureButtons();
        this.configureGraphs();

        // Changing topic reloads the category list with the learn-mode categories of the new
        // topic.
        this.viewHolder.topicSelector.setDelegate(new TopicSelector.TopicSelectorDelegate() {
            @Override
            public void didSelectTopic(Topic topic) {
                LearnTab.this.viewHolder.categoryListView.setCategoriesForTopic(topic, GameMode.Learn);
            }
        });
        // Category taps go to didSelectCategory, which updates the score panel for that category.
        this.viewHolder.categoryListView.setDelegate(new CategoryListView.CategoryListViewDelegate() {
            @Override
            public void didSelectCategory(Category category) {
                LearnTab.this.didSelectCategory(category);
            }
        });

        // Both run last because they use the views and delegates set above; refreshUI also
        // triggers the first load of the category list.
        this.updatePaidStatus();
        this.refreshUI();
    }

    private void updatePaidStatus() {
        // Exactly one of the two containers is visible at a time, and the buy mode on the locked
        // panel is set only while that panel is shown.
        if (ApplicationManager.getInstance().getPremiumModeManager().isLearnModeUnlocked()) {
            this.viewHolder.lockedContainer.setVisibility(View.GONE);
            this.viewHolder.unlockedContainer.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.lockedContainer.setVisibility(View.VISIBLE);
            this.viewHolder.unlockedContainer.setVisibility(View.GONE);
            this.viewHolder.lockedContainer.setBuyMode(UnlockTabView.BuyMode.Learn, this.getParentActivity());
        }
    }

    private void configureTextViews() {
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.notPlayedTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.scoreTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.averageScoreDescTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.legendNotPlayedTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.legendWrongTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.legendRightTwiceTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.legendRightOnceTextView);
    }

    /**
     * Creates five slices in a fixed order, which didSelectCategory addresses by index: 0 not
     * played (lightest grey), 1 wrong (red), 2 right once (yellow), 3 right twice (green), 4 a
     * spare grey slice.
     */
    private void configureGraphs() {
        //region Colors
        final int GREEN = Android.getApplication().getResources().getColor(R.color.j_light_green);
        final int RED = Android.getApplication().getResources().getColor(R.color.j_red);
        final int YELLOW = Android.getApplication().getResources().getColor(R.color.j_yellow);
        final int LIGHTEST_GREY = Android.getApplication().getResources().getColor(R.color.j_lightest_grey);
        //endregion

        this.viewHolder.scoreGraph.setInnerCircleRatio(214);
        // Slices 0 to 3 start at zero and slice 4 at one, so before any category is picked the
        // ring shows as one full grey circle.
        PieGraphUtil.addSliceToGraph(this.viewHolder.scoreGraph, 0.f, LIGHTEST_GREY);
        PieGraphUtil.addSliceToGraph(this.viewHolder.scoreGraph, 0.f, RED);
        PieGraphUtil.addSliceToGraph(this.viewHolder.scoreGraph, 0.f, YELLOW);
        PieGraphUtil.addSliceToGraph(this.viewHolder.scoreGraph, 0.f, GREEN);
        PieGraphUtil.addSliceToGraph(this.viewHolder.scoreGraph, 1.f, LIGHTEST_GREY);

        // Animation
        this.viewHolder.scoreGraph.setDuration(LearnTab.GRAPH_ANIMATION_IN_MILLIS);
        // Eases in and out over the duration set above whenever animateToGoalValues runs.
        this.viewHolder.scoreGraph.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void refreshUI() {
        // Topics are reloaded first, because the category list is then filled for whichever topic
        // the selector holds after that refresh.
        this.viewHolder.topicSelector.refreshWithTopics(ApplicationManager.getInstance().getDatabase().topics.getAll());
        this.viewHolder.categoryListView.setCategoriesForTopic(this.viewHolder.topicSelector.getSelectedTopic(), GameMode.Learn);
    }

    private void configureButtons() {
        Button mapModeButton = (Button) this.getContentLayout().findViewById(R.id.learnTab_mapModeButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(mapModeButton);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LearnTab.this.mapModeButtonAction();
            }
        });

        Button quizModeButton = (Button) this.getContentLayout().findViewById(R.id.learnTab_quizModeButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(quizModeButton);
        quizModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LearnTab.this.quizModeButtonAction();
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

    private void startNewGame(QuestionsMode questionsMode) {
        // The category is read from the list at tap time, and the game starts through
        // MainActivity, so the parent activity must be a MainActivity or the cast throws.
        GameSession gameSession = new GameSession(questionsMode, this.viewHolder.categoryListView.getSelectedCategory(), true);
        Log.debug("Starting a new game with the category '" + gameSession.getCategory().getTitle() + "'");

        MainActivity mainActivity = (MainActivity) this.getParentActivity();
        mainActivity.syncAndStartGame(gameSession);
    }

    private void didSelectCategory(Category category) {
        Log.verbose("New category was selected: " + category.getTitle());

        // Get user data
        Account account = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        Database database = ApplicationManager.getInstance().getDatabase();
        // The stored play data for this account and category decides which layout shows and what
        // the chart holds.
        CategoryUserData categoryUserData = database.categoryUserData.getUserData(account, category);

        // Show or hide textview (for case "no data")
        if (categoryUserData.getGrade().equals("-")) {
            this.viewHolder.playedLayout.setVisibility(View.GONE);
            this.viewHolder.notPlayedLayout.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.notPlayedLayout.setVisibility(View.GONE);
            this.viewHolder.playedLayout.setVisibility(View.VISIBLE);

            // Set data
            this.viewHolder.scoreTextView.setText(categoryUserData.getGrade());
            PieGraph scoreGraph = this.viewHolder.scoreGraph;
            {
                // Slices get raw location counts, not percentages, and the chart sizes each one by
                // its share of the total. For example, 3 unlearned, 2 wrong, 1 right once and 4
                // right twice give 30%, 20%, 10% and 40% of the ring.
                scoreGraph.getSlice(0).setGoalValue(categoryUserData.getLocationsInBox(LocationUserData.Box.UNLEARNED).size());
                scoreGraph.getSlice(1).setGoalValue(categoryUserData.getLocationsInBox(LocationUserData.Box.WRONG).size());
                scoreGraph.getSlice(2).setGoalValue(categoryUserData.getLocationsInBox(LocationUserData.Box.RIGHT_ONCE).size());
                scoreGraph.getSlice(3).setGoalValue(categoryUserData.getLocationsInBox(LocationUserData.Box.RIGHT_TWICE).size());
                // The spare grey slice drops to zero so it no longer fills the ring once real
                // counts are shown.
                scoreGraph.getSlice(4).setGoalValue(0.f);
            }
            // Moves every slice from its current value to the goal set above, using the duration
            // and interpolator from configureGraphs.
            scoreGraph.animateToGoalValues();
        }
    }

    /**
     * Plain set of fields filled once by configureUI; being static, it keeps no reference to the
     * tab.
     */
    private static class ViewHolder {
        ViewGroup contentLayout;

        TopicSelector topicSelector;
        CategoryListView categoryListView;
        TextView notPlayedTextView;
        ViewGroup notPlayedLayout;
        ViewGroup playedLayout;
        PieGraph scoreGraph;
        TextView scoreTextView;
        TextView averageScoreDescTextView;
        TextView legendNotPlayedTextView;
        TextView legendWrongTextView;
        TextView legendRightTwiceTextView;
        TextView legendRightOnceTextView;
        UnlockTabView lockedContainer;
        ViewGroup unlockedContainer;
    }
}
