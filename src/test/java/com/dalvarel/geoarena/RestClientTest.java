/*
 * Checks the app against the game server the test base runs, reached through this.server. The
 * first launch syncs topics and categories, a refresh syncs again, and a stopped server gives
 * alerts while the lists stay. Starting a game fetches the category's locations, and the terms and
 * feedback screens talk to the server. Assertions read both the UI and the database, so they
 * depend on the server's data folder holding the topics and the four categories named here.
 */
package com.dalvarel.geoarena;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.ui.widgets.TopicListView;

import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game server's client and the stand-in server (issue 7).
 */
public class RestClientTest extends AppTestCase {

    @Test
    public void theFirstStartSyncsAndThePlayTabListsTheServersTopicsAndCategories() {
        this.launch();
        final List<String> topics = new ArrayList<>();
        for (Topic topic : ((TopicListView) this.view(R.id.topicSelector_topicsListView)).getTopics()) {
            topics.add(topic.getTitle());
        }
        // Only the first three titles are checked, so the strip may hold more topics after World.
        assertEquals("[Recent, Europe, World]", topics.subList(0, 3).toString());
        // Recent lists every category, the most downloaded first.
        assertEquals("[Countries of Europe, Capitals of Europe, States of the USA, Cities of the World]",
                this.categoryTitles(R.id.playTab_categoriesListView).toString());
        // Date(0) marks a category whose locations were never fetched; the first sync brings
        // categories but no locations.
        assertEquals(new Date(0), this.category("cat-us-states").getLastLocationsSync());
    }

    @Test
    public void refreshSyncsAgainAndKeepsTheLastLocationsSync() {
        this.launch();
        final Database database = ApplicationManager.getInstance().getDatabase();
        // Deleting World locally shows that the refresh fetches it again, and the custom date
        // shows that the refresh leaves a category's location-sync date alone.
        database.topics.delete(database.topics.getByUUID("topic-world"));
        final Category countries = this.category("cat-europe-countries");
        final Date synced = new Date(1700000000000L);
        countries.setLastLocationsSync(synced);
        countries.save(database);

        this.tap(R.id.mainMenu_refreshButton);
        this.waitForSync();
        assertEquals("World", database.topics.getByUUID("topic-world").getTitle());
        assertEquals(synced, this.category("cat-europe-countries").getLastLocationsSync());
    }

    @Test
    public void withTheServerStoppedTheInternetAlertShowsAndTheListsStay() {
        this.launch();
        // With the server stopped, the refresh must fail, and the lists from the first sync must
        // still hold all four categories.
        this.server.stop();
        this.tap(R.id.mainMenu_refreshButton);
        this.waitForSync();
        this.idle(400);
        assertEquals(this.activity.getString(R.string.please_connect_internet_alert), this.text(R.id.notificationsView_message));
        assertEquals(4, ((ListView) this.view(R.id.playTab_categoriesListView)).getCount());
    }

    @Test
    public void startingAGameFetchesItsLocationsBehindTheLoadingView() {
        this.launch();
        // No location is stored before the game; starting it must download this category's 15.
        assertEquals(0, this.category("cat-europe-countries").getLocations(false).size());
        // performClick with no wait after it lets the next line catch the loading view before the
        // fetch ends.
        this.view(R.id.playTab_mapModeButton).performClick();
        assertEquals(View.VISIBLE, this.view(R.id.mainLayout_fullscreenLoadingView).getVisibility());

        this.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RestClientTest.this.gameFragment().isGameActive();
            }
        });
        assertEquals(View.GONE, this.view(R.id.mainLayout_fullscreenLoadingView).getVisibility());
        assertEquals(15, this.category("cat-europe-countries").getLocations(false).size());
        // The location-sync date only moves past 0 once the locations are stored.
        assertTrue(this.category("cat-europe-countries").getLastLocationsSync().after(new Date(0)));
    }

    @Test
    public void aCategoryTheServerHasNoLocationsForGivesTheServerAlert() {
        this.launch();
        final Database database = ApplicationManager.getInstance().getDatabase();
        // This category exists only in the local database; it is still listed after the refresh,
        // but the server has no locations for it.
        new Category("cat-unknown", 0, 1, 0, 1, 3, new Date(), new Date(0), 1000, true, "Unknown places",
                database.topics.getByUUID("topic-world"), "places").save(database);
        this.tap(R.id.mainMenu_refreshButton);
        this.waitForSync();
        this.selectCategory(R.id.playTab_categoriesListView, "Unknown places");

        this.tap(R.id.playTab_mapModeButton);
        this.waitUntilShown(R.id.notificationsView_message);
        assertEquals(this.activity.getString(R.string.some_wrong_with_server_alert), this.text(R.id.notificationsView_message));
        // The failed fetch must leave no game running.
        assertFalse(this.gameFragment().isGameActive());
    }

    @Test
    public void theTermsShowTheServersTextOnceItIsBack() throws Exception {
        this.launch();
        this.server.stop();
        this.tap(R.id.menuOverlay_aboutButton);
        this.idle(600);
        this.tap(R.id.aboutMenu_tosButton);
        this.idle(600);
        assertEquals(this.activity.getString(R.string.some_wrong_with_server_alert), this.text(R.id.notificationsView_message));
        assertTrue(this.view(R.id.termsOfServiceMenu_loadingTextView).isShown());

        // Closed, the terms retry no more: no alert comes back for them.
        final View singleScreen = this.activity.getSingleScreenOverlayFragment().getContentLayout();
        this.tap(singleScreen.findViewById(R.id.menuOverlay_backButton));
        this.idle(11000);
        assertTrue("The alert is slid away", this.view(R.id.mainLayout_notificationsView).getTranslationY() < 0);
        // The terms are reopened while the server is still down, so the screen must pick the text
        // up once the new server below answers.
        this.tap(R.id.aboutMenu_tosButton);
        this.idle(600);

        // The new server listens on the port of the configured base URL and serves the default
        // data folder, the same folder the expected text is read from.
        this.server = new GameServer(URI.create(ReleaseConfiguration.SERVER_BASE_URL).getPort(),
                new File(GameServer.DEFAULT_DATA_FOLDER));
        this.server.start();
        this.waitUntilShown(R.id.termsOfServiceMenu_descriptionTextView);
        // The file is decoded as UTF-8, so the whole text shown must match it exactly.
        final String terms = new String(Files.readAllBytes(new File(GameServer.DEFAULT_DATA_FOLDER, "terms.txt").toPath()), "UTF-8");
        assertEquals(terms, this.text(R.id.termsOfServiceMenu_descriptionTextView));
    }

    @Test
    public void aFeedbackReachesTheServerAndAnEmptyOneOnlyAlerts() {
        this.launch();
        this.tap(R.id.mainMenu_settingsButton);
        this.idle(600);
        this.tap(R.id.settingsMenu_feedbackButton);
        this.idle(600);

        // An empty feedback only alerts; nothing reaches the server's list.
        this.tap(R.id.feedbackMenu_sendFeedbackButton);
        this.idle(400);
        assertEquals(this.activity.getString(R.string.please_enter_your_feedback_toast), this.text(R.id.notificationsView_message));
        assertEquals(0, this.server.getFeedbacks().size());

        ((EditText) this.view(R.id.feedbackMenu_feedbackTextView)).setText("More islands, please.");
        this.tap(R.id.feedbackMenu_sendFeedbackButton);
        // The text box empties once the send has gone through, so the wait ends there before the
        // thanks alert is read.
        this.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RestClientTest.this.text(R.id.feedbackMenu_feedbackTextView).isEmpty();
            }
        });
        this.idle(400);
        assertEquals(this.activity.getString(R.string.thanks_for_feedback_toast), this.text(R.id.notificationsView_message));
        final Map<String, String> feedback = this.server.getFeedbacks().get(0);
        assertEquals("More islands, please.", feedback.get("text"));
        // The server receives the device UUID that the app's rest client reports, stored beside
        // the text.
        assertEquals(ApplicationManager.getInstance().getRestClient().getDeviceUUID(), feedback.get("device"));
    }

    private List<String> categoryTitles(int listId) {
        final ListView list = this.view(listId);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getItemAtPosition reads the adapter, so rows scrolled off screen are counted too.
            titles.add(((Category) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }
}
