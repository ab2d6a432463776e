/*
 * Abstract base for the overlay menus: it keeps the owning MenuOverlayFragment, builds the
 * ViewElement from that fragment's activity, and gives empty onShow and onHide hooks and an About
 * button that stays on unless overridden.
 */
package com.dalvarel.geoarena.ui.menus;

import com.galtatro.android.mkcommons.ViewElement;

public abstract class Menu extends ViewElement {
    private final MenuOverlayFragment menuOverlayFragment;

    public Menu(MenuOverlayFragment menuOverlayFragment) {
        super(menuOverlayFragment.getActivity(), null);
        this.menuOverlayFragment = menuOverlayFragment;
    }
    
    public MenuOverlayFragment getMenuOverlayFragment() {
        return menuOverlayFragment;
    }
    
    public abstract String getTitle();
    
    public void onShow() {
        
    }
    
    public void onHide() {
        
    }

    public boolean isAboutButtonEnabled() {
        return true;
    }
}
