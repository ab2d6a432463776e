/*
 * Builds a menu page that lists four purchasable upgrades and a restore-purchases button, with
 * each upgrade row showing either the store price or a checkmark once it is unlocked. All store
 * state comes from the shared PremiumModeManager obtained through ApplicationManager.
 * updateButtonsWithPrices reads that state and is rerun after an inventory refresh and after each
 * purchase attempt. The constructor inflates and wires the page in one pass, and onShow asks the
 * manager to refresh each time the page has slid in. Tapping a row for a product that is already
 * unlocked does nothing.
 */
package com.dalvarel.geoarena.ui.menus;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.ui.UITheme;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

public class PremiumModeMenu extends Menu {


    // *********************************************************************************************
    //
    // MARK: - ViewHolder
    //
    // *********************************************************************************************


    private static class ViewHolder {

        //
        // Properties
        //

        ViewGroup contentLayout;

        /**
         * These views are filled by configureUI right after inflation in the constructor.
         */
        TextView upgradeDescTextView;
        Button restorePurchasesButton;

        /**
         * Each of the four ViewGroups is a whole clickable row holding a label and a price view.
         */
        ViewGroup buyMultiplaterView; // Multiplayer
        TextView buyMultiplayerTextView;
        TextView multiplayerPriceTextView;

        ViewGroup buyAdFreeView; // No ads
        TextView buyAdFreeTextView;
        TextView adFreePriceTextView;

        ViewGroup buyLearnView; // Learn mode
        TextView buyLearnTextView;
        TextView learnModePriceTextView;

        ViewGroup buyAllView; // Everything
        TextView buyAllTextView;
        TextView fullPriceTextView;
        TextView buyAllDescTextView;

    }


    //
    // Properties
    //

    private final ViewHolder viewHolder = new ViewHolder();


    //
    // MARK: - Constructor
    //


    public PremiumModeMenu(MenuOverlayFragment parentFragment) {
        // The superclass constructor runs first, which lets getParentActivity and getParentLayout
        // be used for inflation just after it.
        super(parentFragment);

        // The layout is inflated with attachToRoot false, so getParentLayout only supplies layout
        // parameters; MenuOverlayFragment adds the view to its container when the menu is pushed.
        viewHolder.contentLayout = (ViewGroup) getParentActivity().getLayoutInflater().inflate(R.layout.menu_premium_mode, getParentLayout(), false);

        // Configuration also starts the first price fetch through configureAllButtons.
        configureUI();
    }


    //
    // MARK: - View Lifecycle
    //


    @Override
    public void onShow() {
        super.onShow();

        // The refresh gets a null handler, so it does not redraw this page's labels itself; they
        // change only through the constructor's fetch or a purchase callback.
        ApplicationManager.getInstance().getPremiumModeManager().refresh(null);
    }


    //
    // MARK: - Overrides
    //


    @Override
    public ViewGroup getContentLayout() {
        // MenuOverlayFragment adds and removes this layout in its container as the menu is pushed
        // and popped.
        return viewHolder.contentLayout;
    }

    @Override
    public String getTitle() {
        // The title is read from application resources, so it follows the device locale.
        return Android.getApplication().getResources().getString(R.string.upgrade_geo_arena);
    }

    @Override
    public boolean isAboutButtonEnabled() {
        // Returning false disables the overlay's about button while this page is on top.
        return false;
    }


    //
    // MARK: - Configuration
    //


    private void configureUI() {
        // Every lookup reads from the content layout inflated in the constructor, so this must run
        // after inflation.
        viewHolder.upgradeDescTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_upgradeDescTextView);
        viewHolder.restorePurchasesButton = (Button) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_restorePurchasesButton);

        viewHolder.buyMultiplaterView = (ViewGroup) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyMultiplayerView);
        viewHolder.buyMultiplayerTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyMultiplayerTextView);
        viewHolder.multiplayerPriceTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_multiplayerPriceTextView);

        viewHolder.buyAdFreeView = (ViewGroup) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyAdFreeView);
        viewHolder.buyAdFreeTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyAdFreeTextView);
        viewHolder.adFreePriceTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_adFreePriceTextView);

        viewHolder.buyLearnView = (ViewGroup) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyLearnView);
        viewHolder.learnModePriceTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_learnPriceTextView);
        viewHolder.buyLearnTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyLearnTextView);

        viewHolder.buyAllView = (ViewGroup) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyAllView);
        viewHolder.buyAllTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyAllTextView);
        viewHolder.fullPriceTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_fullPriceTextView);
        viewHolder.buyAllDescTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.premiumModeMenu_buyAllDescTextView);

        // The shared theme styles every label and the restore button the same way as the other
        // menus.
        UITheme uiTheme = ApplicationManager.getInstance().getUiTheme();

        uiTheme.configureTextView(viewHolder.upgradeDescTextView);
        uiTheme.configureTextView(viewHolder.buyAllDescTextView);
        uiTheme.configureButton(viewHolder.restorePurchasesButton, true);

        uiTheme.configureTextView(viewHolder.buyMultiplayerTextView);
        uiTheme.configureTextView(viewHolder.multiplayerPriceTextView);

        uiTheme.configureTextView(viewHolder.buyAdFreeTextView);
        uiTheme.configureTextView(viewHolder.adFreePriceTextView);

        uiTheme.configureTextView(viewHolder.buyLearnTextView);
        uiTheme.configureTextView(viewHolder.learnModePriceTextView);

        uiTheme.configureTextView(viewHolder.buyAllTextView);
        uiTheme.configureTextView(viewHolder.fullPriceTextView);

        // Listeners are attached before prices are fetched, so the rows respond to taps while the
        // prices are still loading.
        configureAllButtons();
    }

    private void configureAllButtons() {
        viewHolder.restorePurchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener only forwards to a private handler, which holds the unlock check
                // and the store call.
                didTapRestorePurchasesButton();
            }
        });

        viewHolder.buyMultiplaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didTapBuyMultiplayerButton();
            }
        });

        viewHolder.buyAdFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didTapBuyAdFreeButton();
            }
        });

        viewHolder.buyLearnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didTapBuyLearnButton();
            }
        });

        viewHolder.buyAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didTapBuyAllButton();
            }
        });

        // The fetch starts here, during construction, and does not wait for the page to be shown.
        fetchAndUpdatePrices();
    }

    private void fetchAndUpdatePrices() {
        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // Labels are drawn at once from whatever the manager already holds, showing dashes if it
        // has no inventory yet. The store is refreshed only when inventory is missing, and the
        // handler redraws whatever the result flag says.
        updateButtonsWithPrices();

        if(!premiumModeManager.hasInventory()) {
            premiumModeManager.refresh(new PremiumModeManager.StoreCompletionHandler() {
                @Override
                public void run(boolean result) {
                    updateButtonsWithPrices();
                }
            });
        }
    }


    //
    // MARK: - Price Management
    //


    private void updateButtonsWithPrices() {
        // The green background marks a row that can still be bought and the checkmark background
        // marks one that is already owned; both are loaded again on each call.
        Drawable greenDrawable = Android.getApplication().getResources().getDrawable(R.drawable.premium_menu_price_button_background);
        Drawable checkMarkDrawable = Android.getApplication().getResources().getDrawable(R.drawable.premium_menu_checkmark_button_background);

        String multiplayerPrice;
        String learnModePrice;
        String adsFreePrice;
        String fullPrice;

        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // Pick prices
        if(premiumModeManager.hasInventory()) {
            multiplayerPrice = premiumModeManager.priceForProduct(PremiumModeManager.Product.Multiplayer);
            learnModePrice = premiumModeManager.priceForProduct(PremiumModeManager.Product.LearnMode);
            adsFreePrice = premiumModeManager.priceForProduct(PremiumModeManager.Product.AdsFree);
            fullPrice = premiumModeManager.priceForProduct(PremiumModeManager.Product.Full);
        } else {
            multiplayerPrice = "-";
            learnModePrice = "-";
            adsFreePrice = "-";
            fullPrice = "-";
        }

        // If product has been purchased, pick checkmark background.
        // If not, pick a proper price background.
        if(premiumModeManager.isMultiplayerUnlocked()) {
            viewHolder.multiplayerPriceTextView.setText("");
            viewHolder.multiplayerPriceTextView.setBackgroundDrawable(checkMarkDrawable);
        } else {
            viewHolder.multiplayerPriceTextView.setText(multiplayerPrice);
            viewHolder.multiplayerPriceTextView.setBackgroundDrawable(greenDrawable);
        }

        if(premiumModeManager.isAdsFreeUnlocked()) {
            viewHolder.adFreePriceTextView.setText("");
            viewHolder.adFreePriceTextView.setBackgroundDrawable(checkMarkDrawable);
        } else {
            viewHolder.adFreePriceTextView.setText(adsFreePrice);
            viewHolder.adFreePriceTextView.setBackgroundDrawable(greenDrawable);
        }

        if(premiumModeManager.isLearnModeUnlocked()) {
            viewHolder.learnModePriceTextView.setText("");
            viewHolder.learnModePriceTextView.setBackgroundDrawable(checkMarkDrawable);
        } else {
            viewHolder.learnModePriceTextView.setText(learnModePrice);
            viewHolder.learnModePriceTextView.setBackgroundDrawable(greenDrawable);
        }

        // The full bundle row reads only isFullUnlocked, so its checkmark is decided separately
        // from the three single-product rows.
        if(premiumModeManager.isFullUnlocked()) {
            viewHolder.fullPriceTextView.setText("");
            viewHolder.fullPriceTextView.setBackgroundDrawable(checkMarkDrawable);
        } else {
            viewHolder.fullPriceTextView.setText(fullPrice);
            viewHolder.fullPriceTextView.setBackgroundDrawable(greenDrawable);
        }
    }


    //
    // MARK: - Click Handlers
    //


    private void didTapRestorePurchasesButton() {
        // Restoring passes a null handler, so this page does not redraw when the restore finishes.
        Log.verbose("didTapRestorePurchasesButton");

        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
        // Any change a restore makes appears here only after a later redraw, such as one from a
        // purchase callback.
        ApplicationManager.getInstance().getPremiumModeManager().restorePurchases(null);
    }

    private void didTapBuyMultiplayerButton() {
        Log.verbose("didTapBuyMultiplayerButton");

        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // For a product that is already unlocked the tap plays no sound and makes no store call.
        if(!premiumModeManager.isMultiplayerUnlocked()) {
            ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

            // The handler redraws whether the purchase succeeded or failed, because the result
            // flag is ignored.
            premiumModeManager.buyProduct(PremiumModeManager.Product.Multiplayer, getParentActivity(), new PremiumModeManager.StoreCompletionHandler() {
                @Override
                public void run(boolean result) {
                    updateButtonsWithPrices();
                }
            });
        }
    }

    private void didTapBuyAdFreeButton() {
        Log.verbose("didTapBuyAdFreeButton");

        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // Same flow as the multiplayer row: skip if owned, otherwise click sound, purchase, then
        // redraw.
        if(!premiumModeManager.isAdsFreeUnlocked()) {
            ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

            premiumModeManager.buyProduct(PremiumModeManager.Product.AdsFree, getParentActivity(), new PremiumModeManager.StoreCompletionHandler() {
                @Override
                public void run(boolean result) {
                    updateButtonsWithPrices();
                }
            });
        }
    }

    private void didTapBuyLearnButton() {
        Log.verbose("didTapBuyLearnButton");

        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // The learn-mode purchase goes through the parent activity, like the other products, and
        // the labels are redrawn afterwards.
        if(!premiumModeManager.isLearnModeUnlocked()) {
            ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

            premiumModeManager.buyProduct(PremiumModeManager.Product.LearnMode, getParentActivity(), new PremiumModeManager.StoreCompletionHandler() {
                @Override
                public void run(boolean result) {
                    updateButtonsWithPrices();
                }
            });
        }
    }

    private void didTapBuyAllButton() {
        Log.verbose("didTapBuyAllButton");

        PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();

        // Buying the full bundle is gated only by isFullUnlocked, not by the three single-product
        // flags.
        if(!premiumModeManager.isFullUnlocked()) {
            ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

            // PremiumModeMenu.this.getParentActivity() is the same call as in the other handlers,
            // written with the outer class made explicit.
            premiumModeManager.buyProduct(PremiumModeManager.Product.Full, PremiumModeMenu.this.getParentActivity(), new PremiumModeManager.StoreCompletionHandler() {
                @Override
                public void run(boolean result) {
                    updateButtonsWithPrices();
                }
            });
        }
    }

}
