package com.dalvarel.geoarena.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galtatro.commons.Log;

public class SupportHelper {

    /**
     * Parsed into the URI the view intent opens.
     */
    private static final String SUPPORT_PAGE_URL = "YOUR_SUPPORT_PAGE_URL";

    /**
     * Opens the support page in whatever app views it. Without such an app only a line is logged.
     */
    public static void openSupportChannel(Activity activity) {
        // ACTION_VIEW lets the system pick any app that handles this URI.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_PAGE_URL));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error("No app can open the support page: " + e.getLocalizedMessage());
        }
    }
}
