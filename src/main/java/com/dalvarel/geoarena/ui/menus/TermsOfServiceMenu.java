/*
 * Terms of service screen: it inflates a layout with a loading label and a scrollable text view
 * and starts fetching the terms through the app's RestClient right away. A successful callback
 * swaps the loading label for the text. A failure shows an alert and posts a retry on
 * retryHandler. onHide sets isHidden and clears pending retries, and onShow starts a new fetch
 * only when the screen was hidden before.
 */
package com.dalvarel.geoarena.ui.menus;

import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.ui.MainActivity;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

/**
 * Terms of service screen. The loading text stays visible until a fetch succeeds, and failed
 * fetches are retried every FETCH_RETRY_DELAY_MILLIS while the screen is shown.
 */
public class TermsOfServiceMenu extends Menu {
    private static final int FETCH_RETRY_DELAY_MILLIS = 10000;
    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Built with the no-argument constructor, so retries run on the looper of the thread that
     * created this menu.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Set once the screen goes away, so that a failed fetch neither alerts nor retries for it.
     */
    private boolean isHidden = false;

    public TermsOfServiceMenu(MenuOverlayFragment container) {
        super(container);

        this.viewHolder.contentLayout = (ViewGroup) getParentActivity().getLayoutInflater().inflate(R.layout.menu_terms_of_service, getParentLayout(), false);

        configureUI();
    }

    @Override
    public ViewGroup getContentLayout() {
        return this.viewHolder.contentLayout;
    }

    @Override
    public String getTitle() {
        return Android.getApplication().getResources().getString(R.string.tos_menu_title);
    }

    /**
     * Overrides the base value with false for this screen.
     */
    @Override
    public boolean isAboutButtonEnabled() {
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Shown again after its retries were dropped: the fetch starts over.
        if (this.isHidden) {
            this.isHidden = false;
            fetchToS();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        this.isHidden = true;
        // A null token removes every pending retry runnable and message on this handler.
        this.retryHandler.removeCallbacksAndMessages(null);
    }

    private void configureUI() {
        this.viewHolder.tosTextView = (TextView) getContentLayout().findViewById(R.id.termsOfServiceMenu_descriptionTextView);
        this.viewHolder.loadingTextView = (TextView) getContentLayout().findViewById(R.id.termsOfServiceMenu_loadingTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.loadingTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(this.viewHolder.tosTextView);
        // ScrollingMovementMethod lets the text view scroll its own content.
        this.viewHolder.tosTextView.setMovementMethod(new ScrollingMovementMethod());
        fetchToS();
    }

    private void fetchToS() {
        ApplicationManager.getInstance().getRestClient().getTermsOfService(new RestClient.ToSCompletionHandler() {
            @Override
            public void run(String termsOfService, Throwable error) {
                // A null text counts as a failure even when no error is given. In that case the
                // log line ends in "null".
                if ((termsOfService == null) || (error != null)) {
                    // Late failures after onHide are dropped, so no alert appears and no retry is
                    // scheduled.
                    if (isHidden) {
                        return;
                    }
                    Log.error("Error fetching ToS: " + (error != null ? error.getLocalizedMessage() : null));

                    MainActivity mainActivity = (MainActivity) getParentActivity();
                    mainActivity.showAlert(mainActivity.getString(R.string.some_wrong_with_server_alert));

                    // Retry fetching after a delay.
                    // Retries with no limit while shown: each failure shows an alert and
                    // schedules another attempt 10000 ms (10 s) later.
                    retryHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    fetchToS();
                                }
                            },
                            FETCH_RETRY_DELAY_MILLIS
                    );
                    return;
                }

                // The loading label is hidden and the terms are shown only on success, so the
                // label stays visible across all failed attempts.
                viewHolder.loadingTextView.setVisibility(View.GONE);
                viewHolder.tosTextView.setText(termsOfService);
                viewHolder.tosTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    private static class ViewHolder {
        ViewGroup contentLayout;
        TextView tosTextView;
        TextView loadingTextView;
    }
}
