/*
 * Builds the main screen as a Menu that swaps one of five lazily built tab views into a shared
 * container. The constructor inflates menu_main, looks up and wires the views, restores the tab
 * saved in game settings, registers for purchase events, then builds the Play, Multiplayer and
 * Learn tabs ahead of use. Each tab click runs showTab. It swaps the container's child, marks the
 * chosen button with a transparent background, saves the tab's class name and refreshes the
 * remaining-time badges for the learn and multiplayer products. A completed purchase also
 * refreshes those badges.
 */
package com.dalvarel.geoarena.ui.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.ui.menus.mainmenutabs.ChallengesTab;
import com.dalvarel.geoarena.ui.menus.mainmenutabs.ContestsTab;
import com.dalvarel.geoarena.ui.menus.mainmenutabs.LearnTab;
import com.dalvarel.geoarena.ui.menus.mainmenutabs.MultiplayerTab;
import com.dalvarel.geoarena.ui.menus.mainmenutabs.PlayTab;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.SystemUtil;
import com.galtatro.android.mkcommons.ViewElement;
import com.galtatro.commons.Log;

public class MainMenu extends Menu implements PremiumModeManager.PurchaseListener {
    /**
     * Caches the views found once in configureUI, so click handlers, showTab and
     * updateTimeIndicators reuse them instead of searching the layout again.
     */
    private static class ViewHolder {
        ViewGroup tabContainer;
        Button settingsButton;
        Button refreshButton;
        Button playButton;
        Button contestsButton;
        ViewGroup learnContainer;
        TextView learnModeTextView;
        TextView timeIndicatorLearnMode;
        TextView timeIndicatorMultiplayerMode;
        Button challengesButton;
        ViewGroup multiplayerContainer;
        TextView multiplayerModeTextView;
    }

    private final ViewHolder viewHolder = new ViewHolder();

    private final ViewGroup contentLayout;

    // tabs
    private ViewElement currentTab;
    /**
     * Each tab starts null and its getter creates it at most once, then reuses the same object;
     * updateTabButtonColors relies on that for its identity comparisons.
     */
    private PlayTab playTab;
    private LearnTab learnTab;
    private MultiplayerTab multiplayerTab;
    private ChallengesTab challengesTab;
    private ContestsTab contestsTab;

    // /////////
    // Init //
    // /////////
    public MainMenu(MenuOverlayFragment menuOverlayFragment) {
        super(menuOverlayFragment);
        contentLayout = (ViewGroup) getParentActivity().getLayoutInflater().inflate(R.layout.menu_main, getParentLayout(), false);
        // configureUI must run before showTab and the tab getters, because they read tabContainer
        // and the tab buttons from the ViewHolder and would otherwise meet null fields.
        configureUI();
        final ViewElement initialTab = getLastUsedTab();
        showTab(initialTab);

        // From here on, didPurchaseProduct refreshes the time badges.
        ApplicationManager.getInstance().getPremiumModeManager().addPurchaseListener(this);

        // Creates whichever of the Play, Multiplayer and Learn tabs the restore step has not
        // already built; Challenges and Contests stay unbuilt at this point.
        preloadTabs();
    }

    // ///////////////
    // Lifecycle //
    // ///////////////
    @Override
    public void onHide() {
        // hide keyboard
        if (getParentActivity() != null && getParentActivity().getCurrentFocus() != null) {
            // Hides the keyboard for whichever view in the activity holds focus, which may sit
            // inside a tab rather than this layout; the null checks skip this when nothing is
            // focused.
            SystemUtil.hideKeyboardForView(getParentActivity().getCurrentFocus());
        }
        super.onHide();
    }

    // ///////////
    // Getter //
    // ///////////
    @Override
    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    // /////////////////////////////
    // Delegate / PurchaseListener //
    // /////////////////////////////
    @Override
    public void didStartStoreConnection() {
    }

    /**
     * This and the other store-connection callbacks are empty; only didPurchaseProduct changes the
     * UI.
     */
    @Override
    public void didEndStoreConnection() {
    }

    @Override
    public void storeConnectionDidFail() {
    }

    /**
     * Any purchased product refreshes both badges, since updateTimeIndicators re-reads the time
     * left for both products.
     */
    @Override
    public void didPurchaseProduct(PremiumModeManager.Product product) {
        updateTimeIndicators();
    }

    @Override
    public String getTitle() {
        final String appTextAppName = Android.getApplication().getResources().getString(R.string.app_name);
        return String.format(appTextAppName);
    }

    // ////////////
    // Methods //
    // ////////////
    private void updateTimeIndicators() {
        // The value is divided by 1000 and then 60, so it is read as milliseconds and floored to
        // whole minutes: 150000 gives 2 and the badge reads "2m".
        final long timeLeftLearnMode = ApplicationManager.getInstance().getPremiumModeManager()
                .timeLeftForProduct(PremiumModeManager.Product.LearnMode);
        // Any positive time shows the badge, e.g. 45000 floors to 0 and reads "0m"; zero or
        // negative sets GONE, so the badge takes no space.
        if (timeLeftLearnMode > 0) {
            final long minutesLeftLearnMode = timeLeftLearnMode / 1000 / 60;
            viewHolder.timeIndicatorLearnMode.setText(minutesLeftLearnMode + "m");
            viewHolder.timeIndicatorLearnMode.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeIndicatorLearnMode.setVisibility(View.GONE);
        }

        // The multiplayer badge follows the same rule for its own product.
        final long timeLeftMultiplayerMode = ApplicationManager.getInstance().getPremiumModeManager()
                .timeLeftForProduct(PremiumModeManager.Product.Multiplayer);
        if (timeLeftMultiplayerMode > 0) {
            final long minutesLeftMultiplayerMode = timeLeftMultiplayerMode / 1000 / 60;
            viewHolder.timeIndicatorMultiplayerMode.setText(minutesLeftMultiplayerMode + "m");
            viewHolder.timeIndicatorMultiplayerMode.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeIndicatorMultiplayerMode.setVisibility(View.GONE);
        }
    }

    // //////////////////////////////
    // Helper / Set & Show Tabs //
    // //////////////////////////////
    private ViewElement getLastUsedTab() {
        // The saved value is a tab class's simple name, as written by showTab.
        final String lastUsedTab = ApplicationManager.getInstance().getGameSettings().getLastUsedTab();

        final ViewElement tabView;
        if (lastUsedTab.equals(PlayTab.class.getSimpleName())) {
            tabView = getPlayTab();
        } else if (lastUsedTab.equals(LearnTab.class.getSimpleName())) {
            tabView = getLearnTab();
        } else if (lastUsedTab.equals(MultiplayerTab.class.getSimpleName())) {
            tabView = getMultiplayerTab();
        } else {
            // Unknown names fall back to Play. ChallengesTab and ContestsTab have no branch, so a
            // menu built after one of them was saved opens on Play.
            tabView = getPlayTab();
        }
        return tabView;
    }

    private void showTab(ViewElement tabView) {

        // hide keyboard
        if (getParentActivity() != null && getParentActivity().getCurrentFocus() != null) {
            // The keyboard is dismissed before the swap, because the focused field may belong to
            // the tab being removed.
            SystemUtil.hideKeyboardForView(getParentActivity().getCurrentFocus());
        }

        // currentTab is null only on the first call from the constructor, so there is nothing to
        // remove then; showing the same tab again removes and re-adds its view.
        if (currentTab != null) {
            viewHolder.tabContainer.removeView(currentTab.getContentLayout());
        }
        viewHolder.tabContainer.addView(tabView.getContentLayout());
        currentTab = tabView;
        updateTabButtonColors();

        // Stores the simple class name, e.g. "LearnTab", which getLastUsedTab matches the next
        // time the menu is built.
        ApplicationManager.getInstance().getGameSettings().setLastUsedTab(currentTab.getClass().getSimpleName());

        // Badges are refreshed on every tab switch, not only on purchases, so elapsed premium time
        // shows when the user changes tabs.
        updateTimeIndicators();
    }

    private void updateTabButtonColors() {
        // Resets all five tab backgrounds to opaque (alpha 255), then makes only the current tab's
        // background fully transparent (alpha 0) to mark it as selected.
        final View[] tabButtons = new View[] { viewHolder.playButton, viewHolder.learnContainer,
                viewHolder.multiplayerContainer, viewHolder.challengesButton, viewHolder.contestsButton };
        for (final View tabButton : tabButtons) {
            tabButton.getBackground().setAlpha(255);
        }
        // The chained getters can create tabs as a side effect: when Contests is current, the
        // chain reaches getChallengesTab first and builds that tab if it is still missing.
        if (currentTab == getPlayTab()) {
            viewHolder.playButton.getBackground().setAlpha(0);
        }
        else if (currentTab == getLearnTab()) {
            viewHolder.learnContainer.getBackground().setAlpha(0);
        } else if (currentTab == getMultiplayerTab()) {
            viewHolder.multiplayerContainer.getBackground().setAlpha(0);
        } else if (currentTab == getChallengesTab()) {
            viewHolder.challengesButton.getBackground().setAlpha(0);
        } else if (currentTab == getContestsTab()) {
            viewHolder.contestsButton.getBackground().setAlpha(0);
        }
    }

    // //////////
    // UI //
    // //////////
    private void configureUI() {
        // All lookups search the inflated menu_main layout. Later methods read these fields, so
        // they must be filled before configureAllButtons and showTab.
        viewHolder.tabContainer = (ViewGroup) getContentLayout().findViewById(R.id.mainMenu_tabContainer);
        viewHolder.settingsButton = (Button) getContentLayout().findViewById(R.id.mainMenu_settingsButton);
        viewHolder.refreshButton = (Button) getContentLayout().findViewById(R.id.mainMenu_refreshButton);
        viewHolder.multiplayerContainer = (ViewGroup) getContentLayout().findViewById(R.id.mainMenu_multiplayerContainer);
        viewHolder.multiplayerModeTextView = (TextView) getContentLayout().findViewById(R.id.mainMenu_multiplayerModeTextView);
        viewHolder.timeIndicatorMultiplayerMode = (TextView) getContentLayout().findViewById(R.id.mainMenu_timeIndicatorMultiplayerMode);
        viewHolder.challengesButton = (Button) getContentLayout().findViewById(R.id.mainMenu_challengesButton);
        viewHolder.contestsButton = (Button) getContentLayout().findViewById(R.id.mainMenu_contestsButton);
        viewHolder.learnContainer = (ViewGroup) getContentLayout().findViewById(R.id.mainMenu_learnContainer);
        viewHolder.learnModeTextView = (TextView) getContentLayout().findViewById(R.id.mainMenu_learnModeTextView);
        viewHolder.timeIndicatorLearnMode = (TextView) getContentLayout().findViewById(R.id.mainMenu_timeIndicatorLearnMode);
        viewHolder.playButton = (Button) getContentLayout().findViewById(R.id.mainMenu_playButton);

        configureAllButtons();
    }

    private void configureAllButtons() {
        // tabs
        // playButton
        ApplicationManager.getInstance().getUiTheme().configureButton(viewHolder.playButton);
        // Each tab click plays the click sound, then shows its tab. Learn and multiplayer use
        // their containers as the clickable area, and their inner text views are themed
        // separately.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("playButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                showTab(getPlayTab());
            }
        });

        // learnButton
        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.learnModeTextView, true);
        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.timeIndicatorLearnMode, true);
        viewHolder.learnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("learnButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                showTab(getLearnTab());
            }
        });

        // multiplayerButton
        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.multiplayerModeTextView, true);
        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.timeIndicatorMultiplayerMode, true);
        viewHolder.multiplayerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("multiplayerButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                showTab(getMultiplayerTab());
            }
        });

        // challengesButton
        ApplicationManager.getInstance().getUiTheme().configureButton(viewHolder.challengesButton);
        viewHolder.challengesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("challengesButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                showTab(getChallengesTab());
            }
        });

        // contestsButton
        ApplicationManager.getInstance().getUiTheme().configureButton(viewHolder.contestsButton);
        viewHolder.contestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("contestsButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                showTab(getContestsTab());
            }
        });

        // settingsButton
        viewHolder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("settingsButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                // Settings opens as a new menu pushed onto this menu's own overlay fragment;
                // unlike the tab buttons, this button is not passed through the theme.
                getMenuOverlayFragment().pushMenu(new SettingsMenu(getMenuOverlayFragment()));
            }
        });

        // refreshButton
        viewHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("refreshButton onClick");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                ApplicationManager.getInstance().getRestClient().syncMain(null);
            }
        });
    }

    // ///////////////////////
    // Helper / Load Data //
    // ///////////////////////
    private void preloadTabs() {
        // The order here only decides which of the still-missing tabs is built first.
        getPlayTab();
        getMultiplayerTab();
        getLearnTab();
    }

    private PlayTab getPlayTab() {
        // The tab is built with tabContainer as its parent, which configureUI must already have
        // set; the four getters below follow the same pattern.
        if (playTab == null) {
            playTab = new PlayTab(getMenuOverlayFragment().getActivity(), viewHolder.tabContainer);
        }
        return playTab;
    }

    private LearnTab getLearnTab() {
        if (learnTab == null) {
            learnTab = new LearnTab(getMenuOverlayFragment().getActivity(), viewHolder.tabContainer);
        }
        return learnTab;
    }

    private MultiplayerTab getMultiplayerTab() {
        if (multiplayerTab == null) {
            multiplayerTab = new MultiplayerTab(getMenuOverlayFragment().getActivity(), viewHolder.tabContainer);
        }
        return multiplayerTab;
    }

    private ChallengesTab getChallengesTab() {
        if (challengesTab == null) {
            challengesTab = new ChallengesTab(getMenuOverlayFragment().getActivity(), viewHolder.tabContainer);
        }
        return challengesTab;
    }

    private ContestsTab getContestsTab() {
        if (contestsTab == null) {
            contestsTab = new ContestsTab(getMenuOverlayFragment().getActivity(), viewHolder.tabContainer);
        }
        return contestsTab;
    }
}
