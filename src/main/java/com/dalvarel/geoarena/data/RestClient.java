/*
 * Talks HTTP to the game server and turns its answers into stored models. Each public call runs
 * request, which returns the body of a 2xx answer or throws, on a pool thread, stores or keeps the
 * result there, and then posts the outcome to mainHandler. Main syncs are merged: isSyncing and
 * mainSyncHandlers make callers that arrive during a running sync join it, and all their handlers
 * run once it ends. Weakly held syncing listeners hear the start and end of both main and location
 * syncs.
 */
package com.dalvarel.geoarena.data;

import android.os.Handler;
import android.os.Looper;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.ReleaseConfiguration;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.Topic;
import com.galtatro.android.mkcommons.PersistentSettings;
import com.galtatro.commons.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the game's server at ReleaseConfiguration.SERVER_BASE_URL. Requests and database
 * writes run off the main thread; every listener and handler is called on the main thread.
 */
public class RestClient {

    private static final String PERSISTENT_SETTINGS_KEY_DEVICE_UUID = "deviceUUID";
    /**
     * Every connection gets these timeouts; a connect or a read that stalls longer throws, and the
     * caller reports that as a failure.
     */
    private static final int CONNECT_TIMEOUT_IN_MILLIS = 10000;
    private static final int READ_TIMEOUT_IN_MILLIS = 15000;

    /**
     * A cached pool creates a thread whenever none is idle, so syncs, terms and feedback never
     * queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every runnable posted to it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, like PremiumModeManager's listeners, so menus that are gone can be collected; the tabs
     * remove themselves in finalize.
     */
    private final List<WeakReference<SyncingListener>> syncingListeners = new ArrayList<>();
    /**
     * Handlers of the main sync that is running, including those that asked while it ran.
     */
    private final List<SyncCompletionHandler> mainSyncHandlers = new ArrayList<>();
    /**
     * Set in syncMain and cleared only in the runnable posted to the main thread when the request
     * ends.
     */
    private boolean isSyncing = false;
    /**
     * Once true it stays true, even if a later main sync fails.
     */
    private boolean hasSyncedBefore = false;

    public synchronized void addSyncingListener(SyncingListener syncingListener) {
        // Duplicates are not checked, so a listener added twice is called twice.
        this.syncingListeners.add(new WeakReference<>(syncingListener));
    }

    public synchronized void removeSyncingListener(SyncingListener syncingListener) {
        // Loops over a copy so entries can be removed during the loop; cleared references are
        // removed along with the given listener.
        for (WeakReference<SyncingListener> listener : new ArrayList<>(this.syncingListeners)) {
            if (listener.get() == syncingListener || listener.get() == null) {
                this.syncingListeners.remove(listener);
            }
        }
    }

    public boolean isSyncing() {
        return this.isSyncing;
    }

    /**
     * True once a main sync has succeeded since the app started.
     */
    public boolean hasSyncedBefore() {
        return this.hasSyncedBefore;
    }

    /**
     * A random id made on the first call and kept in the settings from then on.
     */
    public synchronized String getDeviceUUID() {
        final PersistentSettings settings = PersistentSettings.getInstance();
        // Generated only when absent, so the same id comes back on every start; synchronized so
        // two first calls cannot store two different ids.
        if (!settings.hasKey(PERSISTENT_SETTINGS_KEY_DEVICE_UUID)) {
            settings.setString(PERSISTENT_SETTINGS_KEY_DEVICE_UUID, UUID.randomUUID().toString());
        }
        return settings.getString(PERSISTENT_SETTINGS_KEY_DEVICE_UUID);
    }

    /**
     * Fetches the topics and categories and stores them. A call while a main sync runs only adds
     * its handler to the running one.
     */
    public void syncMain(SyncCompletionHandler completion) {
        // The handler is queued before the isSyncing check, so a caller that arrives during a sync
        // is answered when that sync ends.
        if (completion != null) {
            this.mainSyncHandlers.add(completion);
        }
        if (this.isSyncing) {
            return;
        }
        // Set before the listeners are told, so a listener that calls syncMain from
        // syncingMainDidStart only queues its handler.
        this.isSyncing = true;
        for (SyncingListener listener : this.getSyncingListeners()) {
            listener.syncingMainDidStart();
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    // Fetching, parsing and storing all run on the pool thread; a JSON or database
                    // error ends in the same failure path as a network error.
                    RestClient.this.storeMainData(new JSONObject(RestClient.this.request("GET", "main", null)));
                } catch (Exception e) {
                    error = RestClient.this.failure("Main sync failed", e);
                }

                // Copied into a final local because the anonymous runnable may only capture final
                // variables.
                final Throwable result = error;
                RestClient.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before listeners and handlers run, so any of them may start a
                        // new main sync.
                        RestClient.this.isSyncing = false;
                        if (result == null) {
                            RestClient.this.hasSyncedBefore = true;
                        }
                        for (SyncingListener listener : RestClient.this.getSyncingListeners()) {
                            listener.syncingMainDidEnd(result);
                        }
                        // The handlers are copied and the list cleared first; a handler that calls
                        // syncMain then adds to the fresh list for the new sync and is not run
                        // again in this loop.
                        final List<SyncCompletionHandler> handlers = new ArrayList<>(RestClient.this.mainSyncHandlers);
                        RestClient.this.mainSyncHandlers.clear();
                        for (SyncCompletionHandler handler : handlers) {
                            handler.run(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the category's locations, stores them, and marks the category as synced now.
     */
    public void syncLocationsForCategory(final Category category, final SyncCompletionHandler completion) {
        // Location syncs are not merged: every call makes its own request, and listeners hear one
        // start and one end per call.
        for (SyncingListener listener : this.getSyncingListeners()) {
            listener.syncingLocationsDidStart();
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    // URL-encoding keeps the uuid to one path segment; for example the uuid "a b"
                    // gives the path "categories/a+b/locations".
                    final String path = "categories/" + URLEncoder.encode(category.getUuid(), "UTF-8") + "/locations";
                    RestClient.this.storeLocations(category, new JSONArray(RestClient.this.request("GET", path, null)));
                } catch (Exception e) {
                    error = RestClient.this.failure("Locations sync failed for " + category.getTitle(), e);
                }

                final Throwable result = error;
                RestClient.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SyncingListener listener : RestClient.this.getSyncingListeners()) {
                            listener.syncingLocationsDidEnd(result);
                        }
                        if (completion != null) {
                            completion.run(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * completion must not be null, as it is called without a check; it always gets either the body
     * or the error, never both.
     */
    public void getTermsOfService(final ToSCompletionHandler completion) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                String terms = null;
                Throwable error = null;
                try {
                    terms = RestClient.this.request("GET", "terms", null);
                } catch (Exception e) {
                    error = RestClient.this.failure("Fetching the terms of service failed", e);
                }

                final String resultTerms = terms;
                final Throwable result = error;
                RestClient.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.run(resultTerms, result);
                    }
                });
            }
        });
    }

    /**
     * Posts the feedback with its number and this device's id.
     */
    public void sendFeedback(String feedback, int number, final SyncCompletionHandler completion) {
        // The id is read and the form encoded on the calling thread, before the request is queued.
        final String deviceUUID = this.getDeviceUUID();
        final String form;
        try {
            // For example, feedback "hi there", number 3 and device "d" give
            // "text=hi+there&number=3&device=d".
            form = "text=" + URLEncoder.encode(feedback, "UTF-8")
                    + "&number=" + number
                    + "&device=" + URLEncoder.encode(deviceUUID, "UTF-8");
        } catch (IOException e) {
            // Only an unsupported encoding can be thrown here, and every Java platform supports
            // UTF-8.
            throw new IllegalStateException(e);
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    RestClient.this.request("POST", "feedback", form);
                } catch (Exception e) {
                    error = RestClient.this.failure("Sending feedback failed", e);
                }

                final Throwable result = error;
                RestClient.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completion != null) {
                            completion.run(result);
                        }
                    }
                });
            }
        });
    }

    // Private helper methods

    private synchronized List<SyncingListener> getSyncingListeners() {
        // Returns a snapshot of strong references, so listeners stay reachable during a
        // notification and may add or remove listeners meanwhile; cleared references are pruned
        // along the way.
        final List<SyncingListener> listeners = new ArrayList<>();
        for (WeakReference<SyncingListener> listener : new ArrayList<>(this.syncingListeners)) {
            if (listener.get() != null) {
                listeners.add(listener.get());
            } else {
                this.syncingListeners.remove(listener);
            }
        }
        return listeners;
    }

    /**
     * The error handed on keeps the network exception as its cause, so callers can tell a
     * connection problem from a server problem.
     */
    private Throwable failure(String message, Exception cause) {
        Log.error(message + ": " + cause);
        // The message names the call that failed, and the cause holds the original exception.
        return new Exception(message, cause);
    }

    /**
     * Sends one request and answers the response body. A status other than 2xx is an error.
     */
    private String request(String method, String path, String form) throws IOException {
        // The path is appended to the base URL as is, so it must not start with a slash.
        final HttpURLConnection connection =
                (HttpURLConnection) new URL(ReleaseConfiguration.SERVER_BASE_URL + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_IN_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_IN_MILLIS);
            // Only sendFeedback passes a form; its body must be written before getResponseCode,
            // which sends the request.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                final OutputStream output = connection.getOutputStream();
                output.write(form.getBytes(StandardCharsets.UTF_8));
                output.close();
            }

            // Reading the status sends the request and blocks until the server answers or a
            // timeout throws.
            final int status = connection.getResponseCode();
            // For example, 404 or 500 throws here, while 204 passes with an empty body.
            if (status < 200 || status >= 300) {
                throw new IOException("The server answered " + status + " to " + method + " " + path);
            }
            final InputStream input = connection.getInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream; with a non-empty buffer it never returns
            // 0.
            while ((count = input.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            input.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, including the status error above.
            connection.disconnect();
        }
    }

    /**
     * Topics are stored before categories because each category looks up its topic by uuid in the
     * database.
     */
    private void storeMainData(JSONObject main) throws JSONException {
        final Database database = ApplicationManager.getInstance().getDatabase();

        // The JSON getters throw on a missing or wrongly typed field, which ends the store there;
        // items already saved are not undone here.
        final JSONArray topics = main.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            final JSONObject json = topics.getJSONObject(i);
            new Topic(json.getString("uuid"), json.getString("title"), json.getBoolean("status"),
                    json.getString("image")).save(database);
        }

        final JSONArray categories = main.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            final JSONObject json = categories.getJSONObject(i);
            final String uuid = json.getString("uuid");
            // A known category keeps the date of its last locations sync; a new one has never
            // synced, so it gets the epoch. Neither date may be null, as both are compared.
            final Category knownCategory = database.categories.getByUUID(uuid);
            final Date lastLocationsSync = knownCategory != null ? knownCategory.getLastLocationsSync() : new Date(0);
            new Category(uuid,
                    json.getDouble("minLatitude"), json.getDouble("maxLatitude"),
                    json.getDouble("minLongitude"), json.getDouble("maxLongitude"),
                    json.getDouble("detailZoom"),
                    new Date(json.getLong("lastLocationsModification")), lastLocationsSync,
                    json.getInt("downloads"), json.getBoolean("status"), json.getString("title"),
                    database.topics.getByUUID(json.getString("topic")), json.getString("type")).save(database);
        }
        Log.info("Stored " + topics.length() + " topics and " + categories.length() + " categories.");
    }

    /**
     * Saves every location of the answer under the given category and then stamps the category's
     * sync date.
     */
    private void storeLocations(Category category, JSONArray locations) throws JSONException {
        final Database database = ApplicationManager.getInstance().getDatabase();
        for (int i = 0; i < locations.length(); i++) {
            final JSONObject json = locations.getJSONObject(i);

            // Rings of [longitude, latitude] points, as Location keeps them.
            final ArrayList<ArrayList<double[]>> boundaries = new ArrayList<>();
            // An absent boundaries field, or one that is not an array, gives an empty ring list.
            final JSONArray rings = json.optJSONArray("boundaries");
            for (int r = 0; rings != null && r < rings.length(); r++) {
                final JSONArray points = rings.getJSONArray(r);
                final ArrayList<double[]> ring = new ArrayList<>();
                for (int p = 0; p < points.length(); p++) {
                    final JSONArray point = points.getJSONArray(p);
                    // For example, the point [13.4, 52.5] becomes {13.4, 52.5}, in the order the
                    // server sends it.
                    ring.add(new double[]{point.getDouble(0), point.getDouble(1)});
                }
                boundaries.add(ring);
            }

            new Location(json.getString("uuid"), category, json.getString("title"),
                    json.getDouble("latitude"), json.getDouble("longitude"), boundaries).save(database);
        }
        // Reached only after every location is saved, so a failed store keeps the old sync date.
        category.setLastLocationsSync(new Date());
        category.save(database);
        Log.info("Stored " + locations.length() + " locations of " + category.getTitle() + ".");
    }

    // Listeners and handlers

    public interface SyncingListener {
        /**
         * Called only when a new main sync begins, not when a call joins one that is already
         * running.
         */
        void syncingMainDidStart();

        /**
         * error is null on success; all listeners hear this before any completion handler runs.
         */
        void syncingMainDidEnd(Throwable error);

        /**
         * Called once per syncLocationsForCategory call, before its request is queued.
         */
        void syncingLocationsDidStart();

        /**
         * error is null on success; called before that call's completion handler.
         */
        void syncingLocationsDidEnd(Throwable error);
    }

    public static abstract class SyncCompletionHandler {
        /**
         * Gets called on the main thread when the call has ended; error is null on success.
         */
        abstract public void run(Throwable error);
    }

    public static abstract class ToSCompletionHandler {
        /**
         * Gets called on the main thread with the terms, or with the error that kept them away.
         */
        abstract public void run(String termsOfService, Throwable error);
    }
}
