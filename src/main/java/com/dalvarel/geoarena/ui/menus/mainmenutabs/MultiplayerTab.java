/*
 * Builds the Multiplayer tab of the main menu. It inflates the tab layout, wires its views, and
 * shows either an unlock panel or the game setup, depending on whether multiplayer is unlocked.
 * The user picks a topic, which fills the category list, and manages a list of up to five named
 * players that is kept both in the player list view and in the database. The map and quiz buttons
 * start a game only when at least two players are listed, passing the players and the selected
 * category to the main activity. A successful main sync reloads topics, categories and players,
 * and any purchase re-checks the unlock state.
 */
package com.dalvarel.geoarena.ui.menus.mainmenutabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Player;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.game.GameMode;
import com.dalvarel.geoarena.game.GameSession;
import com.dalvarel.geoarena.game.QuestionsMode;
import com.dalvarel.geoarena.ui.MainActivity;
import com.dalvarel.geoarena.ui.widgets.CategoryListView;
import com.dalvarel.geoarena.ui.widgets.PlayerListView;
import com.dalvarel.geoarena.ui.widgets.TopicSelector;
import com.dalvarel.geoarena.ui.widgets.UnlockTabView;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.SystemUtil;
import com.galtatro.android.mkcommons.ViewElement;
import com.galtatro.commons.Log;

public class MultiplayerTab extends ViewElement implements RestClient.SyncingListener, PremiumModeManager.PurchaseListener {
    /**
     * Holds the views found in configureUI; each field is null until then.
     */
    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Cap on players: it limits how many are loaded from the database and blocks adds once the
     * list holds this many.
     */
    private static final int MULTIPLAYER_LIMIT = 5;

    public MultiplayerTab(Activity parentActivity, ViewGroup parentLayout) {
        super(parentActivity, parentLayout);

        // Inflated without attaching to parentLayout. It must precede configureUI, because every
        // lookup searches this layout.
        this.viewHolder.contentLayout = (ViewGroup) parentActivity.getLayoutInflater().inflate(R.layout.menu_tab_multiplayer, parentLayout, false);
        this.configureUI();

        // Listeners are added after wiring, because their callbacks reach refreshUI or
        // updatePaidStatus, and both use holder fields.
        ApplicationManager.getInstance().getRestClient().addSyncingListener(this);
        ApplicationManager.getInstance().getPremiumModeManager().addPurchaseListener(this);
    }

    @Override
    public ViewGroup getContentLayout() {
        return this.viewHolder.contentLayout;
    }

    //region Listener implementation
    @Override
    public void syncingMainDidStart() {

    }

    @Override
    public void syncingMainDidEnd(Throwable error) {
        // Only a successful sync reloads; on error the current topics, categories and players stay
        // as shown.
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
        // Runs for any product and re-reads the multiplayer unlock flag, so an unrelated purchase
        // leaves the tab locked.
        updatePaidStatus();
    }

    @Override
    public void didEndStoreConnection() {

    }

    @Override
    public void didStartStoreConnection() {

    }

    @Override
    public void storeConnectionDidFail() {

    }
    //endregion

    private void configureUI() {
        this.viewHolder.topicSelector = (TopicSelector) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_topicSelector);
        this.viewHolder.lockedContainer = (UnlockTabView) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_lockedContainer);
        this.viewHolder.unlockedContainer = (ViewGroup) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_unlockedContainer);
        this.viewHolder.categoryListView = (CategoryListView) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_categoriesListView);
        this.viewHolder.playerListView = (PlayerListView) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_playersListView);
        this.viewHolder.addPlayerTextView = (EditText) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_addPlayerTextView);
        this.viewHolder.addPlayerButton = (Button) this.viewHolder.contentLayout.findViewById(R.id.multiplayerTab_addPlayerButton);

        // Buttons are configured after the lookups, because configureButtons uses the add-player
        // button and text field from the holder.
        this.configureButtons();

        this.viewHolder.topicSelector.setDelegate(new TopicSelector.TopicSelectorDelegate() {
            @Override
            public void didSelectTopic(Topic topic) {
                MultiplayerTab.this.viewHolder.categoryListView.setCategoriesForTopic(topic, GameMode.Multiplayer);
            }
        });
        // Selecting a category here only logs it; startNewGame reads the selection from the list
        // when a game begins.
        this.viewHolder.categoryListView.setDelegate(new CategoryListView.CategoryListViewDelegate() {
            @Override
            public void didSelectCategory(Category category) {
                Log.verbose("New category was selected: " + category.getTitle());
            }
        });
        // Removing a player updates the visible list first and then deletes the player from the
        // database, keeping the two in step.
        this.viewHolder.playerListView.setDelegate(new PlayerListView.PlayerListViewDelegate() {
            @Override
            public void didRemovePlayer(Player player) {
                MultiplayerTab.this.viewHolder.playerListView.removePlayer(player);
                player.delete(ApplicationManager.getInstance().getDatabase());
            }
        });

        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.addPlayerTextView);

        // Run last because they need the views and delegates set above.
        this.updatePaidStatus();
        this.refreshUI();
    }

    private void updatePaidStatus() {
        // Exactly one container is visible; the buy mode is set only while the locked panel shows.
        if (ApplicationManager.getInstance().getPremiumModeManager().isMultiplayerUnlocked()) {
            this.viewHolder.lockedContainer.setVisibility(View.GONE);
            this.viewHolder.unlockedContainer.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.lockedContainer.setVisibility(View.VISIBLE);
            this.viewHolder.unlockedContainer.setVisibility(View.GONE);
            this.viewHolder.lockedContainer.setBuyMode(UnlockTabView.BuyMode.Multiplayer, this.getParentActivity());
        }
    }

    private void refreshUI() {
        this.viewHolder.topicSelector.refreshWithTopics(ApplicationManager.getInstance().getDatabase().topics.getAll());
        this.viewHolder.categoryListView.setCategoriesForTopic(this.viewHolder.topicSelector.getSelectedTopic(), GameMode.Multiplayer);
        // Asks the database for at most MULTIPLAYER_LIMIT stored players, matching the cap that
        // addPlayer enforces.
        this.viewHolder.playerListView.setPlayers(ApplicationManager.getInstance().getDatabase().players.getAll(MultiplayerTab.MULTIPLAYER_LIMIT));
    }

    private void configureButtons() {
        // addPlayerButton
        ApplicationManager.getInstance().getUiTheme().configureButton(this.viewHolder.addPlayerButton);
        this.viewHolder.addPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before validation, so "  abc  " is saved as "abc", and a field
                // of only spaces becomes empty and triggers the empty-name alert.
                String player = MultiplayerTab.this.viewHolder.addPlayerTextView.getText().toString();
                MultiplayerTab.this.addPlayer(player.trim());
            }
        });

        Button mapModeButton = (Button) this.getContentLayout().findViewById(R.id.multiplayerTab_mapModeButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(mapModeButton);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiplayerTab.this.mapModeButtonAction();
            }
        });

        Button quizModeButton = (Button) this.getContentLayout().findViewById(R.id.multiplayerTab_quizModeButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(quizModeButton);
        quizModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiplayerTab.this.quizModeButtonAction();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty name, full list (5 players), then a
     * name already stored. Each failure shows an alert and leaves the typed text in place.
     */
    private void addPlayer(String username) {
        Database database = ApplicationManager.getInstance().getDatabase();
        MainActivity mainActivity = (MainActivity) this.getParentActivity();

        // Sanity checks; otherwise add player
        if (username.equals("")) {
            mainActivity.showAlert(Android.getApplication().getResources().getString(R.string.enter_username_15_chars_alert));
        } else if (this.viewHolder.playerListView.getPlayers().size() >= MultiplayerTab.MULTIPLAYER_LIMIT) {
            mainActivity.showAlert(Android.getApplication().getResources().getString(R.string.maximum_players_alert));
        } else if (database.players.getByPlayerName(username) != null) {
            mainActivity.showAlert(Android.getApplication().getResources().getString(R.string.username_already_taken_alert));
        } else {
            // On success, the keyboard is hidden, the player is saved before being added to the
            // list, and the field is cleared for the next name.
            SystemUtil.hideKeyboardForView(this.viewHolder.addPlayerTextView);

            Player player = new Player(username);
            player.save(database);
            this.viewHolder.playerListView.addPlayer(player);

            this.viewHolder.addPlayerTextView.setText("");
        }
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
        // At least two players are required; with the cap of five, a game starts with two to five
        // players.
        if (this.viewHolder.playerListView.getPlayers().size() < 2) {
            MainActivity mainActivity = (MainActivity) this.getParentActivity();
            mainActivity.showAlert(Android.getApplication().getResources().getString(R.string.need_at_least_two_players_alert));
        } else {
            // The session takes the list's current players and the selected category, and the
            // parent activity must be a MainActivity for the cast below.
            GameSession gameSession = new GameSession(this.viewHolder.playerListView.getPlayers(), questionsMode, this.viewHolder.categoryListView.getSelectedCategory());
            Log.debug("Starting a new game with the category '" + gameSession.getCategory().getTitle() + "'");

            MainActivity mainActivity = (MainActivity) this.getParentActivity();
            mainActivity.syncAndStartGame(gameSession);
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
        PlayerListView playerListView;
        EditText addPlayerTextView;
        Button addPlayerButton;
        UnlockTabView lockedContainer;
        ViewGroup unlockedContainer;
    }
}
