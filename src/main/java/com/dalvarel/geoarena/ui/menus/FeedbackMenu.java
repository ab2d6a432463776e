/*
 * Builds a feedback form as a Menu: the constructor inflates menu_feedback, keeps the text field
 * in a ViewHolder and wires the send button. Pressing send either alerts that the field is empty
 * or passes the field's text to RestClient.sendFeedback. That call's completion handler then
 * alerts success and clears the field, or alerts a server problem. When the menu is hidden, the
 * keyboard is dismissed for that same field.
 */
package com.dalvarel.geoarena.ui.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.ui.MainActivity;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.SystemUtil;
import com.galtatro.commons.Log;

public class FeedbackMenu extends Menu {
    /**
     * Holds the views that later callbacks need: the root layout for getContentLayout and the text
     * field for onHide and the send action.
     */
    private static class ViewHolder {
        ViewGroup contentLayout;
        TextView feedbackTextView;
    }

    private final ViewHolder viewHolder = new ViewHolder();

    // ///////////
    // Init //
    // ///////////
    public FeedbackMenu(MenuOverlayFragment menuOverlayFragment) {
        super(menuOverlayFragment);
        viewHolder.contentLayout = (ViewGroup) getParentActivity().getLayoutInflater().inflate(R.layout.menu_feedback, getParentLayout(), false);
        configureUI();
    }

    // ///////////
    // Lifecycle //
    // ///////////

    @Override
    public void onHide() {
        // Relies on configureUI having stored feedbackTextView, which the constructor does before
        // any other method can run.
        SystemUtil.hideKeyboardForView(viewHolder.feedbackTextView);
    }

    // ///////////
    // Getter //
    // ///////////

    @Override
    public ViewGroup getContentLayout() {
        return viewHolder.contentLayout;
    }

    @Override
    public String getTitle() {
        return Android.getApplication().getResources().getString(R.string.feedback_menu_title);
    }

    // //////////
    // Helper //
    // //////////
    private void configureUI() {
        viewHolder.feedbackTextView = (TextView) viewHolder.contentLayout.findViewById(R.id.feedbackMenu_feedbackTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.feedbackTextView);

        configureAllButtons();
    }

    private void configureAllButtons() {
        // sendFeedbackButton
        final Button feedbackButton = (Button) getContentLayout().findViewById(R.id.feedbackMenu_sendFeedbackButton);
        ApplicationManager.getInstance().getUiTheme().configureButton(feedbackButton);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackButtonAction();
            }
        });
    }

    private void sendFeedbackButtonAction() {
        Log.verbose("feedbackButton onClick");
        final MainActivity mainActivity = (MainActivity) getParentActivity();
        // Only an empty field is rejected; a field holding just one space has length 1 and is sent
        // as is.
        if (viewHolder.feedbackTextView.length() <= 0) {
            final String toastMessage = Android.getApplication().getResources().getString(R.string.please_enter_your_feedback_toast);
            mainActivity.showAlert(toastMessage);
        } else {
            final RestClient restClient = ApplicationManager.getInstance().getRestClient();
            // On error the server alert shows and the text stays in the field, so the user can
            // send it again.
            restClient.sendFeedback(viewHolder.feedbackTextView.getText().toString(), 0, new RestClient.SyncCompletionHandler() {
                @Override
                public void run(Throwable error) {
                    // A null error means the send succeeded, and only in that case is the field
                    // cleared.
                    if (error == null) {
                        final String toastMessage = Android.getApplication().getResources().getString(R.string.thanks_for_feedback_toast);
                        mainActivity.showAlert(toastMessage);
                        viewHolder.feedbackTextView.setText("");
                    } else {
                        mainActivity.showAlert(Android.getApplication().getResources().getString(R.string.some_wrong_with_server_alert));
                    }
                }
            });
        }
    }
}
