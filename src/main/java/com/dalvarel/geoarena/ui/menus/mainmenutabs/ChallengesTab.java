/*
 * Main menu tab view: it inflates the menu_tab_challenges layout without attaching it, then finds
 * its two text views and applies the UI theme text styling to both. It has no behaviour beyond
 * that setup, and getContentLayout exposes the inflated root.
 */
package com.dalvarel.geoarena.ui.menus.mainmenutabs;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.galtatro.android.mkcommons.ViewElement;

public class ChallengesTab extends ViewElement {
    final ViewHolder viewHolder = new ViewHolder();

    public ChallengesTab(Activity parentActivity, ViewGroup viewContainer) {
        super(parentActivity, viewContainer);

        // contentLayout must be set before configureUI, which searches it for the text views.
        this.viewHolder.contentLayout = (ViewGroup) parentActivity.getLayoutInflater().inflate(R.layout.menu_tab_challenges, viewContainer, false);

        configureUI();
    }

    @Override
    public ViewGroup getContentLayout() {
        return this.viewHolder.contentLayout;
    }

    private void configureUI() {
        this.viewHolder.needsMoreTimeTextView = (TextView) this.viewHolder.contentLayout.findViewById(R.id.challengesTab_needsMoreTimeTextView);
        this.viewHolder.workingHardTextView = (TextView) this.viewHolder.contentLayout.findViewById(R.id.challengesTab_workingHardTextView);

        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.needsMoreTimeTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.workingHardTextView);
    }

    /**
     * Keeps the inflated root together with the two text views found in it during setup.
     */
    private static class ViewHolder {
        ViewGroup contentLayout;
        TextView needsMoreTimeTextView;
        TextView workingHardTextView;
    }
}
