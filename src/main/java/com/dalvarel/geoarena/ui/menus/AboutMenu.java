/*
 * Builds the About screen as a Menu: the constructor inflates menu_about without attaching it,
 * then styles its text view and two buttons through the shared UI theme and wires their clicks.
 * The terms button plays the click sound and pushes a TermsOfServiceMenu onto the activity's
 * single-screen overlay fragment. The other button plays the sound and hands the parent activity
 * to SupportHelper.openSupportChannel. The title comes from the app name.
 */
package com.dalvarel.geoarena.ui.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.misc.SupportHelper;
import com.dalvarel.geoarena.ui.MainActivity;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

public class AboutMenu extends Menu {

    /**
     * Root view inflated once in the constructor; every findViewById in configureUI searches
     * inside it, so it must be set before configureUI runs.
     */
    private final ViewGroup contentLayout;

    // /////////
    // Init //
    // /////////
    public AboutMenu(MenuOverlayFragment menuOverlayFragment) {
        super(menuOverlayFragment);
        // Passing the parent layout with attachToRoot false lets the inflater apply that parent's
        // layout params without adding the view to it.
        contentLayout = (ViewGroup) getParentActivity().getLayoutInflater().inflate(R.layout.menu_about, getParentLayout(), false);
        configureUI();
    }

    // ///////////
    // Getter //
    // ///////////
    @Override
    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    @Override
    public String getTitle() {
        final String appTextAppName = Android.getApplication().getResources().getString(R.string.app_name);
        // The about_app_name_label string serves as a format pattern, with the app name as its
        // only argument.
        return String.format(Android.getApplication().getResources().getString(R.string.about_app_name_label),
                appTextAppName);
    }

    // ////////////
    // Methods //
    // ////////////
    @Override
    public boolean isAboutButtonEnabled() {
        // Overrides the Menu default of true.
        return false;
    }

    // //////////
    // Helper //
    // //////////
    private void configureUI() {
        // aboutTextView
        final TextView aboutTextView = (TextView) getContentLayout().findViewById(R.id.aboutMenu_aboutTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(aboutTextView);

        configureAllButtons();
    }

    private void configureAllButtons() {
        // tosButton
        final Button tosButton = (Button) getContentLayout().findViewById(R.id.aboutMenu_tosButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(tosButton);
        tosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tosButtonAction();
            }
        });

        // facebookButton
        final Button facebookButton = (Button) getContentLayout().findViewById(R.id.aboutMenu_facebookButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookButtonAction();
            }
        });
    }

    private void tosButtonAction() {
        Log.verbose("tosButton onClick");
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
        // The cast assumes the parent activity is a MainActivity; any other activity makes this
        // throw ClassCastException.
        final MainActivity mainActivity = (MainActivity) getParentActivity();
        final MenuOverlayFragment singleScreenOverlayFragment = mainActivity.getSingleScreenOverlayFragment();
        final TermsOfServiceMenu termsOfServiceMenu = new TermsOfServiceMenu(singleScreenOverlayFragment);
        // The flag is set on the single-screen fragment before pushMenu. The new menu is built for
        // that fragment rather than for this menu's own one.
        singleScreenOverlayFragment.setShouldAlwaysShowBackButton(true);
        singleScreenOverlayFragment.pushMenu(termsOfServiceMenu);
    }

    private void facebookButtonAction() {
        Log.verbose("facebookButton onClick");
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
        SupportHelper.openSupportChannel(getParentActivity());
    }
}
