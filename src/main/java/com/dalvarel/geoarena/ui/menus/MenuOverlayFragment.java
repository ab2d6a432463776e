/*
 * Keeps a stack of Menu objects and shows only the top one's layout inside a container, sliding
 * the whole overlay off to the left and back to its origin around menu changes. pushMenu and
 * popMenu slide out first when a menu is already on the stack, then swap the container's child and
 * the stack in the slide-out completion. show refreshes the title, back button and about button
 * from the top menu before sliding in. onCreateView must run before any push, since it creates the
 * stack and looks up the views, and the overlay starts one screen width to the left. Menus get
 * onHide before sliding out and onShow after sliding in.
 */
package com.dalvarel.geoarena.ui.menus;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.ui.MainActivity;
import com.dalvarel.geoarena.ui.util.OnSwipeTouchListener;
import com.galtatro.android.mkcommons.SystemUtil;
import com.galtatro.android.mkcommons.ViewUtil;
import com.galtatro.android.mkcommons.animation.SlidingAnimator;
import com.galtatro.commons.Log;

import java.util.ArrayList;
import java.util.List;

public class MenuOverlayFragment extends Fragment {


    // *********************************************************************************************
    //
    // MARK: - Constants
    //
    // *********************************************************************************************


    private static final int MENU_SLIDING_DURATION_IN_MILLIS = 250;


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
         * These views are looked up in configureUI from the inflated fragment layout; they are
         * null before onCreateView.
         */
        TextView titleTextView;
        Button backButton;
        Button aboutButton;

        ViewGroup menuContainer;

    }


    //
    // Properties
    //

    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Null until onCreateView, so calling pushMenu earlier throws a NullPointerException; the last
     * element is the menu whose layout is in the container.
     */
    private ArrayList<Menu> menuStack = null;
    /**
     * When true, updateUI shows the back button even when only one menu is on the stack.
     */
    private boolean shouldAlwaysShowBackButton = false;


    //
    // MARK: - Constructor
    //


    public static MenuOverlayFragment newInstance() {
        return new MenuOverlayFragment();
    }


    //
    // MARK: - View Lifecycle
    //


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts with an empty stack, so menus pushed before a view recreation are
        // not carried over.
        menuStack = new ArrayList<>();

        viewHolder.contentLayout = (ViewGroup) inflater.inflate(R.layout.fragment_menu_overlay, container, false);
        viewHolder.contentLayout.setId(ViewUtil.generateViewId());
        // Shifting left by the full screen width keeps the overlay off-screen until the first show
        // slides it to ORIGIN.
        viewHolder.contentLayout.setTranslationX(0 - SystemUtil.getScreenSize().x);

        configureUI();

        // Swipe-left pops only while the back button is visible, so the gesture follows the same
        // rule as updateUI.
        viewHolder.contentLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeLeft() {
                if(viewHolder.backButton.getVisibility() == View.VISIBLE) {
                    Log.debug("Swipe left gesture detected.");

                    popMenu();
                }
            }
        });

        return viewHolder.contentLayout;
    }


    //
    // MARK: - Menu Management
    //


    public void pushMenu(Menu menu) {
        pushMenu(menu, null);
    }

    /**
     * The completion runs after the new menu has slid in and before its onShow, because it is
     * handed to show.
     */
    public void pushMenu(final Menu menu, final Runnable completion) {
        final Runnable showMenuBlock = new Runnable() {
            @Override
            public void run() {
                // The previous menu's view leaves the container but the menu stays on the stack
                // below the new one, so popMenu can re-add it later.
                if(menuStack.size() > 0) {
                    // This removes the current menu view.
                    viewHolder.menuContainer.removeView(getCurrentMenu().getContentLayout());
                }

                // This adds the new menu and makes it active.
                viewHolder.menuContainer.addView(menu.getContentLayout());
                menuStack.add(menu);

                // Showing is deferred to the container's next layout pass so the new menu is laid
                // out before the slide; the listener removes itself so it fires once, and post
                // runs show after that pass finishes.
                viewHolder.menuContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewHolder.menuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        viewHolder.menuContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                show(completion);
                            }
                        });
                    }
                });
                viewHolder.menuContainer.requestLayout();
            }
        };

        // With an empty stack there is no visible menu to slide out, so the new one is added at
        // once; otherwise the current menu slides out and the swap happens in hide's completion.
        if(menuStack.size() <= 0) {
            showMenuBlock.run();
        } else {
            hide(showMenuBlock);
        }
    }

    public void popMenu() {
        popMenu(null);
    }

    public void popMenu(final Runnable completion) {
        // With one menu the overlay slides out and the stack ends empty, with no show. The stack
        // must not be empty here, because hide calls getCurrentMenu, which would read index -1.
        if(menuStack.size() <= 1) {
            hide(new Runnable() {
                @Override
                public void run() {
                    viewHolder.menuContainer.removeView(getCurrentMenu().getContentLayout());

                    menuStack.remove(menuStack.size() - 1);

                    if(completion != null) {
                        completion.run();
                    }
                }
            });
        } else {
            // The menu below the top is captured before the animation so the completion can put
            // its view back.
            final Menu previousMenu = menuStack.get(menuStack.size() - 2);

            hide(new Runnable() {
                @Override
                public void run() {
                    // Example: stack [A, B] slides out, B's view is removed, the stack becomes
                    // [A], A's view is added and show slides it back in.
                    viewHolder.menuContainer.removeView(getCurrentMenu().getContentLayout());

                    menuStack.remove(menuStack.size() - 1);

                    viewHolder.menuContainer.addView(previousMenu.getContentLayout());

                    // show reruns updateUI, so the title and back button now reflect the restored
                    // menu.
                    show(completion);
                }
            });
        }
    }

    public void show() {
        show(null);
    }

    public void hide() {
        hide(null);
    }

    /**
     * The top menu's onHide runs before the slide starts; completionBlock runs when the slide to
     * LEFT ends.
     */
    public void hide(final Runnable completionBlock) {
        getCurrentMenu().onHide();

        SlidingAnimator.slide(getView(), SlidingAnimator.ViewLocation.LEFT, null,
                MENU_SLIDING_DURATION_IN_MILLIS, completionBlock);
    }

    /**
     * updateUI runs before the slide so the title and buttons are already right as the overlay
     * appears.
     */
    public void show(final Runnable completionBlock) {
        updateUI();

        SlidingAnimator.slide(getView(), SlidingAnimator.ViewLocation.ORIGIN, null,
                MENU_SLIDING_DURATION_IN_MILLIS, new Runnable() {
                    @Override
                    public void run() {
                        // The caller's completion runs before the top menu's onShow.
                        if(completionBlock != null) {
                            completionBlock.run();
                        }

                        getCurrentMenu().onShow();
                    }
                });

        // The swoosh plays when the slide begins, not when it ends.
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_SWOOSH);
    }

    /**
     * AboutMenu is pushed onto the separate overlay that MainActivity supplies, not onto this
     * fragment's stack; the cast requires the host activity to be MainActivity.
     */
    public void showAboutScreen() {
        MainActivity mainActivity = (MainActivity) getActivity();

        MenuOverlayFragment secondOverlayFragment = mainActivity.getSingleScreenOverlayFragment();
        AboutMenu aboutMenu = new AboutMenu(secondOverlayFragment);
        secondOverlayFragment.pushMenu(aboutMenu);
    }


    //
    // MARK: - Getters
    //


    public ViewGroup getContentLayout() {
        return viewHolder.contentLayout;
    }

    public boolean shouldAlwaysShowBackButton() {
        return shouldAlwaysShowBackButton;
    }

    public void setShouldAlwaysShowBackButton(boolean shouldAlwaysShowBackButton) {
        this.shouldAlwaysShowBackButton = shouldAlwaysShowBackButton;
    }

    /**
     * This is the live list, so callers that change it change the stack itself.
     */
    public List<Menu> getMenuStack() {
        return this.menuStack;
    }


    //
    // MARK: - Private Getters
    //


    private Point getMenuSize() {
        // Width and height are read from the root layout, so both are 0 until it has been laid
        // out.
        return new Point(getContentLayout().getWidth(), getContentLayout().getHeight());
    }

    /**
     * Throws IndexOutOfBoundsException when the stack is empty.
     */
    private Menu getCurrentMenu() {
        return menuStack.get(menuStack.size() - 1);
    }


    //
    // MARK: - UI Management
    //


    private void updateUI() {
        // During configureUI in onCreateView the stack is empty, so the layout's default title and
        // button states are left unchanged.
        if(menuStack.size() > 0) {
            Menu currentMenu = menuStack.get(menuStack.size() - 1);

            viewHolder.titleTextView.setText(currentMenu.getTitle());

            // Example: one menu with the flag false gives INVISIBLE, which keeps the button's
            // space; two menus, or the flag set, gives VISIBLE.
            if(menuStack.size() <= 1 && !shouldAlwaysShowBackButton) {
                viewHolder.backButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.backButton.setVisibility(View.VISIBLE);
            }

            // Each menu decides whether the about button can be tapped; PremiumModeMenu returns
            // false.
            viewHolder.aboutButton.setEnabled(currentMenu.isAboutButtonEnabled());
        }
    }

    private void configureUI() {
        // getContentLayout returns the layout inflated in onCreateView, so configureUI must run
        // after inflation.
        viewHolder.aboutButton = (Button) getContentLayout().findViewById(R.id.menuOverlay_aboutButton);
        viewHolder.titleTextView = (TextView) getContentLayout().findViewById(R.id.menuOverlay_titleTextView);
        viewHolder.backButton = (Button) getContentLayout().findViewById(R.id.menuOverlay_backButton);

        viewHolder.menuContainer = (ViewGroup) getContentLayout().findViewById(R.id.menuOverlay_menuContainer);

        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.titleTextView);
        configureButtons();
        updateUI();
    }

    private void configureButtons() {
        viewHolder.aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("aboutButton onClick");

                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                showAboutScreen();
            }
        });

        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.verbose("backButton onClick");

                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);

                // Tapping back pops one level, the same as a swipe left, and popping the last menu
                // slides the whole overlay away.
                popMenu();
            }
        });
    }

}
