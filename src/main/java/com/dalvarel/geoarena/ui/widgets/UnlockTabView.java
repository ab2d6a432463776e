/*
 * Shows an upgrade panel with three illustrated feature descriptions and buy, watch-video and more
 * buttons, switching its content between a Learn offer and a Multiplayer offer. Construction
 * inflates unlock_tab_view, caches the child views and wires the buttons. The host then calls
 * setBuyMode with an activity, which fills in texts and images, stores the activity and shows the
 * store price. Buy asks the PremiumModeManager for the mode's product, video asks MainActivity to
 * play a preloaded ad, and more pushes a premium menu onto that activity's overlay, each after a
 * click sound.
 */
package com.dalvarel.geoarena.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.ui.MainActivity;
import com.dalvarel.geoarena.ui.UITheme;
import com.dalvarel.geoarena.ui.menus.MenuOverlayFragment;
import com.dalvarel.geoarena.ui.menus.PremiumModeMenu;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.ListUtil;

public class UnlockTabView extends RelativeLayout {

    /**
     * Chooses both the displayed content and the product that is priced and bought.
     */
    public static enum BuyMode {
        Learn,
        Multiplayer
    }

    private static class ViewHolder {
        View contentLayout;
        ImageView topLeftImageView;
        TextView topLeftTextView;
        ImageView topRightImageView;
        TextView topRightTextView;
        ImageView bottomLeftImageView;
        TextView bottomLeftTextView;
        ViewGroup buyContainer;
        TextView buyTextView;
        TextView buyPriceTextView;
        ViewGroup watchVideoContainer;
        TextView watchVideoTextView;
        ViewGroup moreContainer;
        TextView moreTextView;
        TextView moreRightPartTextView;
    }

    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Defaults to Learn, so prices and purchases target the Learn product before setBuyMode. The
     * Learn texts and images are still filled in only by setBuyMode.
     */
    private BuyMode buyMode = BuyMode.Learn;
    /**
     * Null until setBuyMode runs; the purchase call receives it, and the video and more buttons
     * cast it to MainActivity.
     */
    private Activity parentActivity = null;

    public UnlockTabView(Context context) {
        super(context);
        this.configureView(context);
    }

    public UnlockTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configureView(context);
    }

    public UnlockTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.configureView(context);
    }

    /**
     * A null mode leaves the content and activity unchanged but still refreshes the price label.
     */
    public void setBuyMode(BuyMode buyMode, Activity parentActivity) {
        if (buyMode == BuyMode.Learn) {
            this.configureLearnMode();
            this.parentActivity = parentActivity;
        } else if (buyMode == BuyMode.Multiplayer) {
            this.configureMultiplayerMode();
            this.parentActivity = parentActivity;
        }

        // Runs after the mode branch because updateButtonsWithPrices reads buyMode.
        this.fetchAndUpdatePrices();
    }

    private void configureView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.unlock_tab_view, this, true);

        this.viewHolder.contentLayout = this.findViewById(R.id.unlockTab_contentLayout);
        this.viewHolder.topLeftImageView = (ImageView) this.findViewById(R.id.unlockTab_topLeftImageView);
        this.viewHolder.topLeftTextView = (TextView) this.findViewById(R.id.unlockTab_topLeftTextView);
        this.viewHolder.topRightImageView = (ImageView) this.findViewById(R.id.unlockTab_topRightImageView);
        this.viewHolder.topRightTextView = (TextView) this.findViewById(R.id.unlockTab_topRightTextView);
        this.viewHolder.bottomLeftImageView = (ImageView) this.findViewById(R.id.unlockTab_bottomLeftImageView);
        this.viewHolder.bottomLeftTextView = (TextView) this.findViewById(R.id.unlockTab_bottomLeftTextView);
        this.viewHolder.buyContainer = (ViewGroup) this.findViewById(R.id.unlockTab_buyContainer);
        this.viewHolder.buyTextView = (TextView) this.findViewById(R.id.unlockTab_buyTextView);
        this.viewHolder.buyPriceTextView = (TextView) this.findViewById(R.id.unlockTab_buyPriceTextView);
        this.viewHolder.watchVideoContainer = (ViewGroup) this.findViewById(R.id.unlockTab_watchVideoContainer);
        this.viewHolder.watchVideoTextView = (TextView) this.findViewById(R.id.unlockTab_watchVideoTextView);
        this.viewHolder.moreContainer = (ViewGroup) this.findViewById(R.id.unlockTab_moreContainer);
        this.viewHolder.moreTextView = (TextView) this.findViewById(R.id.unlockTab_moreTextView);
        this.viewHolder.moreRightPartTextView = (TextView) this.findViewById(R.id.unlockTab_moreRightPartTextView);

        // Listeners are attached even in edit mode; only the theme styling below needs
        // ApplicationManager.
        this.viewHolder.buyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockTabView.this.didTapBuyButton();
            }
        });

        this.viewHolder.watchVideoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockTabView.this.didTapWatchVideoButton();
            }
        });

        this.viewHolder.moreContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockTabView.this.didTapMoreButton();
            }
        });

        if (!this.isInEditMode()) {
            UITheme uiTheme = ApplicationManager.getInstance().getUiTheme();
            uiTheme.configureTextView(this.viewHolder.topLeftTextView, true);
            uiTheme.configureTextView(this.viewHolder.topRightTextView, true);
            uiTheme.configureTextView(this.viewHolder.bottomLeftTextView, true);
            uiTheme.configureTextView(this.viewHolder.buyTextView, true);
            uiTheme.configureTextView(this.viewHolder.buyPriceTextView, true);
            uiTheme.configureTextView(this.viewHolder.watchVideoTextView, true);
            uiTheme.configureTextView(this.viewHolder.moreTextView, true);
            uiTheme.configureTextView(this.viewHolder.moreRightPartTextView, true);
        }
    }

    private void configureLearnMode() {
        // Recorded first so later price lookups and purchases use the Learn product. Drawables
        // come from the application's resources, while strings come from this view's context.
        this.buyMode = BuyMode.Learn;

        Resources resources = Android.getApplication().getResources();
        this.viewHolder.buyTextView.setText(this.getContext().getString(R.string.buy_learn_mode_button));
        this.viewHolder.topLeftImageView.setImageDrawable(resources.getDrawable(R.drawable.upgrade_learn_gameplay));
        this.viewHolder.topLeftTextView.setText(this.getContext().getString(R.string.learn_gameplay_desc));
        this.viewHolder.topRightImageView.setImageDrawable(resources.getDrawable(R.drawable.upgrade_learn_stats));
        this.viewHolder.topRightTextView.setText(this.getContext().getString(R.string.learn_stats_desc));
        this.viewHolder.bottomLeftImageView.setImageDrawable(resources.getDrawable(R.drawable.upgrade_learn_categories));
        this.viewHolder.bottomLeftTextView.setText(this.getContext().getString(R.string.learn_categories_desc));
    }

    private void configureMultiplayerMode() {
        // Mirrors configureLearnMode, filling the same three slots and buy label with Multiplayer
        // resources.
        this.buyMode = BuyMode.Multiplayer;

        Resources resources = Android.getApplication().getResources();
        this.viewHolder.buyTextView.setText(this.getContext().getString(R.string.buy_multiplayer_button));
        this.viewHolder.topLeftImageView.setImageDrawable(resources.getDrawable(R.drawable.upgrade_multiplayer_gameplay));
        this.viewHolder.topLeftTextView.setText(this.getContext().getString(R.string.multiplayer_gameplay_desc));
        this.viewHolder.topRightImageView.setImageDrawable(resources.getDrawable(R.drawable.upgrade_multiplayer_categories));
        this.viewHolder.topRightTextView.setText(this.getContext().getString(R.string.multiplayer_categories_desc));
        this.viewHolder.bottomLeftImageView.setImageDrawable(resources.getDrawable(R.drawable.upgrade_multiplayer_results));
        this.viewHolder.bottomLeftTextView.setText(this.getContext().getString(R.string.multiplayer_results_desc));
    }

    private void fetchAndUpdatePrices() {
        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // Shows the price already known, or "-", at once. When the inventory is missing, the label
        // is redrawn after the store refresh; the callback ignores its flag because
        // updateButtonsWithPrices checks hasInventory itself.
        this.updateButtonsWithPrices();

        if (!premiumModeManager.hasInventory()) {
            premiumModeManager.refresh(new PremiumModeManager.StoreCompletionHandler() {
                @Override
                public void run(boolean receivedInventory) {
                    UnlockTabView.this.updateButtonsWithPrices();
                }
            });
        }
    }

    private void updateButtonsWithPrices() {
        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // Stays "-" until the store has inventory, and after that shows the price string for the
        // product matching buyMode.
        String price = "-";
        if (this.buyMode == BuyMode.Learn && premiumModeManager.hasInventory()) {
            price = premiumModeManager.priceForProduct(PremiumModeManager.Product.LearnMode);
        } else if (this.buyMode == BuyMode.Multiplayer && premiumModeManager.hasInventory()) {
            price = premiumModeManager.priceForProduct(PremiumModeManager.Product.Multiplayer);
        }

        this.viewHolder.buyPriceTextView.setText(price);
    }

    private void didTapBuyButton() {
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
        PremiumModeManager.Product product = null;
        if (this.buyMode == BuyMode.Learn) {
            product = PremiumModeManager.Product.LearnMode;
        } else if (this.buyMode == BuyMode.Multiplayer) {
            product = PremiumModeManager.Product.Multiplayer;
        }

        if (product != null) {
            // The null completion handler means the purchase outcome is not observed by this view.
            ApplicationManager.getInstance().getPremiumModeManager().buyProduct(product, this.parentActivity, null);
        }

    }

    private void didTapWatchVideoButton() {
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        // Show video ad
        MainActivity mainActivity = (MainActivity) this.parentActivity;

        mainActivity.playPreloadedVideoAd(this.buyMode);
    }

    private void didTapMoreButton() {
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

        // Show premium mode menu in menu overlay
        MainActivity mainActivity = (MainActivity) this.parentActivity;

        MenuOverlayFragment menuOverlayFragment = mainActivity.getSingleScreenOverlayFragment();

        // The premium menu is pushed only when it is not already on top of the overlay's menu
        // stack, so repeated taps do not stack copies. The back button is forced visible before
        // the push.
        if (!(ListUtil.getLastItem(menuOverlayFragment.getMenuStack()) instanceof PremiumModeMenu)) {
            PremiumModeMenu menu = new PremiumModeMenu(menuOverlayFragment);
            menuOverlayFragment.setShouldAlwaysShowBackButton(true);
            menuOverlayFragment.pushMenu(menu);
        }
    }
}
