/*
 * Tests the shared commons code through the running app: the menu overlay sliding as menus are
 * pushed and popped, an alert sliding down and back up, SlidingAnimator's rule that a stopped
 * slide never completes, the stored last tab, PersistentSettings round trips and a map marker's
 * drawable. Most tests launch MainActivity and read translations after set idles, because only
 * step moves the animations.
 */
package com.dalvarel.geoarena;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.dalvarel.geoarena.ui.game.widgets.LocationDescriptionMarker;
import com.galtatro.android.mkcommons.PersistentSettings;
import com.galtatro.android.mkcommons.animation.SlidingAnimator;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The commons library every screen calls (issue 3).
 */
public class CommonsTest extends AppTestCase {

    @Test
    public void menusSlideOutAndInAsTheyArePushedAndPopped() {
        this.launch();
        final View overlay = this.activity.getFragmentManager().findFragmentById(R.id.main_menuOverlayFragment).getView();
        // At rest the overlay has no translation.
        assertEquals(0f, overlay.getTranslationX(), 0f);

        this.tap(R.id.mainMenu_settingsButton);
        // tap idles only 100 ms, so the overlay is caught mid-slide, moving out toward the left.
        assertTrue("Slides out to the left", overlay.getTranslationX() < 0);
        this.idle(600);
        // After 600 ms it has slid back to its layout place, now showing the Settings menu.
        assertEquals(0f, overlay.getTranslationX(), 0f);
        assertEquals("Settings", this.text(R.id.menuOverlay_titleTextView));

        this.tap(R.id.menuOverlay_backButton);
        this.idle(600);
        assertEquals(0f, overlay.getTranslationX(), 0f);
        assertEquals("Geography Game", this.text(R.id.menuOverlay_titleTextView));
    }

    @Test
    public void anAlertSlidesDownAndBackUp() {
        this.launch();
        final View alert = this.view(R.id.mainLayout_notificationsView);
        this.activity.showAlert("Hello");
        this.idle(400);
        // After 400 ms the alert has slid down to its layout place.
        assertEquals(0f, alert.getTranslationY(), 0f);
        assertEquals("Hello", this.text(R.id.notificationsView_message));

        this.idle(2500);
        // The expected value follows from SlidingAnimator's TOP: the view's bottom meets the
        // container's top, which for a view laid out at that top edge is minus its height.
        assertEquals("Just above the screen", -alert.getHeight(), alert.getTranslationY(), 0f);
    }

    @Test
    public void aSlideStoppedByAnotherNeverCompletes() {
        this.launch();
        final View alert = this.view(R.id.mainLayout_notificationsView);
        final ViewGroup container = this.view(R.id.mainLayout);
        // An array lets the anonymous Runnables count, since they can capture only effectively
        // final locals.
        final int[] completions = new int[2];
        SlidingAnimator.slide(alert, SlidingAnimator.ViewLocation.BOTTOM, container, 300, new Runnable() {
            @Override
            public void run() {
                completions[0]++;
            }
        });
        // 100 ms into the 300 ms slide, so the second slide cancels the first one mid-way.
        this.idle(100);
        SlidingAnimator.slide(alert, SlidingAnimator.ViewLocation.ORIGIN, container, 300, new Runnable() {
            @Override
            public void run() {
                completions[1]++;
            }
        });
        this.idle(600);
        // The cancelled slide's completion never ran, the second ran exactly once, and the view is
        // back at its origin.
        assertEquals(0, completions[0]);
        assertEquals(1, completions[1]);
        assertEquals(0f, alert.getTranslationY(), 0f);
    }

    @Test
    public void theLastUsedTabSurvivesARestart() {
        this.launch();
        this.tap(R.id.mainMenu_learnContainer);
        this.restart();
        assertTrue(this.view(R.id.learnTab_lockedContainer).isShown());
        // findViewById gives null for the views of a tab that is not in the menu.
        assertNull("Only the shown tab is in the menu", this.view(R.id.playTab_mapModeButton));
    }

    @Test
    public void aSettingGivesBackWhatWasStored() {
        final PersistentSettings settings = PersistentSettings.getInstance();
        // A fixed instant keeps the stored value and the value read back equal on every run.
        final Date date = new Date(1700000000000L);
        settings.setObject("date", date);
        assertEquals(date, settings.getObject("date", Date.class));
        // Asking for a class other than the one stored must give no value.
        assertFalse("Another class is not given back", settings.getObject("date", String.class) != null);
        // A null key is expected to be answered with false, with nothing thrown.
        assertFalse(settings.hasKey(null));

        settings.removeItemForKey("date");
        assertFalse(settings.hasKey("date"));
    }

    @Test
    public void aMapMarkerRendersItsView() {
        this.launch();
        // The test expects the marker's rendered drawable to have a positive width and height.
        final Drawable marker = new LocationDescriptionMarker(new LatLng(48.85, 2.35), "Paris", true).getMarker(0);
        assertTrue(marker.getIntrinsicWidth() > 0);
        assertTrue(marker.getIntrinsicHeight() > 0);
    }
}
