/*
 * Settings screen inside the menu overlay: it inflates its layout, themes six buttons and wires
 * each click to a private action method. The sound and music buttons toggle flags in the shared
 * GameSettings from ApplicationManager, and music also starts or stops the AudioPlayer. After each
 * toggle, updateAllButtonsTexts re-reads both flags, so labels always follow the stored settings.
 * The feedback and premium buttons push new menus onto the overlay fragment from MainActivity. The
 * about button asks its own overlay fragment for the about screen, and the restore button hands
 * off to the premium mode manager.
 */
package com.dalvarel.geoarena.ui.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.AudioPlayer;
import com.dalvarel.geoarena.audio.MusicStreams;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.data.GameSettings;
import com.dalvarel.geoarena.ui.MainActivity;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.ListUtil;
import com.galtatro.commons.Log;

public class SettingsMenu extends Menu {
    /**
     * Holds the inflated root plus the two toggle buttons, which are the only views touched again
     * after setup; the other buttons are looked up once as locals in configureAllButtons.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    public SettingsMenu(MenuOverlayFragment container) {
        super(container);

        // The layout is inflated against the parent layout without being attached, and
        // contentLayout must be set before configureUI, because every lookup there goes through
        // getContentLayout.
        this.viewHolder.contentLayout = (ViewGroup) getParentActivity().getLayoutInflater().inflate(R.layout.menu_settings, getParentLayout(), false);

        // Order matters here: configureUI fills the sound and music buttons into the holder before
        // they are themed and labelled.
        configureUI();
    }

    @Override
    public ViewGroup getContentLayout() {
        return this.viewHolder.contentLayout;
    }

    @Override
    public String getTitle() {
        return Android.getApplication().getResources().getString(R.string.settings_menu_title);
    }

    private void configureUI() {
        // Both toggle buttons are stored before configureAllButtons and updateAllButtonsTexts run,
        // since both methods read them from the holder.
        this.viewHolder.soundButton = (Button) getContentLayout().findViewById(R.id.settingsMenu_soundButton);
        this.viewHolder.musicButton = (Button) getContentLayout().findViewById(R.id.settingsMenu_musicButton);

        configureAllButtons();
        updateAllButtonsTexts();
    }

    /**
     * Picks each label from the current setting rather than flipping the old text, so calling it
     * any number of times is harmless. For example, isSoundEnabled true selects
     * sound_on_button_label, and false selects sound_off_button_label.
     */
    private void updateAllButtonsTexts() {
        // Update the label of the sound on/off button.
        boolean isSoundEnabled = ApplicationManager.getInstance().getGameSettings().isSoundEnabled();
        String soundOnButtonLabel = Android.getApplication().getResources().getString(R.string.sound_on_button_label);
        String soundOffButtonLabel = Android.getApplication().getResources().getString(R.string.sound_off_button_label);
        String soundButtonText = (isSoundEnabled ? soundOnButtonLabel : soundOffButtonLabel);
        this.viewHolder.soundButton.setText(soundButtonText);

        // Update the label of the music on/off button.
        boolean isMusicEnabled = ApplicationManager.getInstance().getGameSettings().isMusicEnabled();
        String musicOnButtonLabel = Android.getApplication().getResources().getString(R.string.music_on_button_label);
        String musicOffButtonLabel = Android.getApplication().getResources().getString(R.string.music_off_button_label);
        String musicButtonText = (isMusicEnabled ? musicOnButtonLabel : musicOffButtonLabel);
        this.viewHolder.musicButton.setText(musicButtonText);
    }

    /**
     * Each button gets the UI theme styling first and then a listener that only delegates to its
     * matching action method, keeping click logic out of the anonymous classes.
     */
    private void configureAllButtons() {

        /**
         * Configure about button.
         */
        Button aboutButton = (Button) getContentLayout().findViewById(R.id.settingsMenu_aboutButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(aboutButton);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutButtonAction();
            }
        });

        /**
         * Configure sound on/off button.
         */
        ApplicationManager.getInstance().getUiTheme().configureButton(viewHolder.soundButton);
        viewHolder.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundButtonAction();
            }
        });

        /**
         * Configure music on/off button.
         */
        final Button musicOnOffButton = this.viewHolder.musicButton;
        ApplicationManager.getInstance().getUiTheme().configureButton(musicOnOffButton);
        musicOnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicButtonAction();
            }
        });

        /**
         * Configure premium mode button.
         */
        Button premiumModeButton = (Button) getContentLayout().findViewById(R.id.settingsMenu_premiumModeButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(premiumModeButton);
        premiumModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumModeButtonAction();
            }
        });

        /**
         * Configure feedback button.
         */
        Button feedbackButton = (Button) getContentLayout().findViewById(R.id.settingsMenu_feedbackButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(feedbackButton);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackButtonAction();
            }
        });

        /**
         * Configure Restore Purchases button.
         */
        Button restorePurchasesButton = (Button) getContentLayout().findViewById(R.id.settingsMenu_restorePurchasesButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(restorePurchasesButton);
        restorePurchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchasesButtonAction();
            }
        });
    }

    /**
     * Plays the click effect, then starts a purchase restore through the premium mode manager with
     * a null argument; this menu does nothing itself with the outcome.
     */
    private void restorePurchasesButtonAction() {
        Log.verbose("restorePurchasesButton onClick");

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        ApplicationManager.getInstance().getPremiumModeManager().restorePurchases(null);
    }

    /**
     * Pushes a new FeedbackMenu onto the overlay fragment that MainActivity returns from
     * getSingleScreenOverlayFragment. The back button is forced visible before the push.
     */
    private void feedbackButtonAction() {
        Log.verbose("feedbackButton onClick");

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        MainActivity mainActivity = (MainActivity) getParentActivity();
        MenuOverlayFragment menuOverlayFragment = mainActivity.getSingleScreenOverlayFragment();

        FeedbackMenu menu = new FeedbackMenu(menuOverlayFragment);

        menuOverlayFragment.setShouldAlwaysShowBackButton(true);
        menuOverlayFragment.pushMenu(menu);
    }

    /**
     * Repeated taps while PremiumModeMenu is already the last item on the stack do nothing, so the
     * same menu is never stacked twice in a row.
     */
    private void premiumModeButtonAction() {
        Log.verbose("premiumModeButton onClick");

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        MainActivity mainActivity = (MainActivity) getParentActivity();
        MenuOverlayFragment menuOverlayFragment = mainActivity.getSingleScreenOverlayFragment();

        // Only push the premium mode menu if it isn't already on top.
        if (!(ListUtil.getLastItem(menuOverlayFragment.getMenuStack()) instanceof PremiumModeMenu)) {
            PremiumModeMenu menu = new PremiumModeMenu(menuOverlayFragment);

            menuOverlayFragment.setShouldAlwaysShowBackButton(true);
            menuOverlayFragment.pushMenu(menu);
        }
    }

    /**
     * Turning music on sets the flag, loads a randomly chosen stream from MusicStreams and then
     * starts playback, so each re-enable can pick a different track. Turning it off clears the
     * flag and stops playback.
     */
    private void musicButtonAction() {
        Log.verbose("musicOnOffButton onClick");

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        GameSettings gameSettings = ApplicationManager.getInstance().getGameSettings();
        AudioPlayer audioPlayer = ApplicationManager.getInstance().getAudioPlayer();

        if (gameSettings.isMusicEnabled()) {
            gameSettings.setMusicEnabled(false);
            audioPlayer.stopMusic();
        } else {
            gameSettings.setMusicEnabled(true);
            audioPlayer.setMusic(MusicStreams.randomMusic());
            audioPlayer.startMusic();
        }

        updateAllButtonsTexts();
    }

    /**
     * Only the stored flag changes here. The click effect is requested before the flip, so it is
     * played under the old setting.
     */
    private void soundButtonAction() {
        Log.verbose("soundOnOffButton onClick");

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        GameSettings gameSettings = ApplicationManager.getInstance().getGameSettings();
        // Flips the flag: true becomes false, and false becomes true.
        gameSettings.setSoundEnabled(!gameSettings.isSoundEnabled());

        updateAllButtonsTexts();
    }

    private void aboutButtonAction() {
        Log.verbose("aboutButton onClick");

        // Uses the menu's own overlay fragment, unlike the feedback and premium actions, which go
        // through MainActivity.
        MenuOverlayFragment menuOverlayFragment = getMenuOverlayFragment();

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        menuOverlayFragment.showAboutScreen();
    }

    private static class ViewHolder {
        ViewGroup contentLayout;
        Button soundButton;
        Button musicButton;
    }
}
