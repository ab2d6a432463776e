package com.dalvarel.geoarena.ui;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.galtatro.android.mkcommons.Android;

import me.grantland.widget.AutofitHelper;

/**
 * Shared styling for buttons and text views: one font from the app assets, plus optional
 * auto-fitting of text size.
 */
public class UITheme
{
    private static final String TYPEFACE = "Dimbo Regular.ttf";

    private Typeface typeface = null;

    /**
     * Gets the preconfigured typeface
     *
     * @return The typeface.
     */
    public Typeface getTypeface ()
    {
        // Loaded from the asset on first use and cached. Later calls return the same Typeface
        // instance.
        if (typeface == null)
        {
            // Load custom typeface
            typeface = Typeface.createFromAsset(Android.getApplication()
                                                       .getAssets(),
                                        TYPEFACE);
        }

        return typeface;
    }

    /**
     * Configures a button
     *
     * @param button       The button.
     * @param autoFitText  If true, text will change size to fit
     */
    public void configureButton (Button button, boolean autoFitText)
    {
        button.setTypeface(getTypeface());

        // When false, the text size is left as it was set.
        if (autoFitText)
            AutofitHelper.create(button);
    }

    /**
     * Configures a button
     *
     * @param button      The button.
     */
    public void configureButton (Button button)
    {
        // Same as the two-argument form with auto-fit off.
        configureButton(button, false);
    }

    /**
     * Configures a TextView
     *
     * @param textView      The TextView.
     * @param autoFitText  If true, text will change size to fit
     */
    public void configureTextView (TextView textView, boolean autoFitText)
    {
        textView.setTypeface(getTypeface());

        if (autoFitText)
            AutofitHelper.create(textView);
    }

    /**
     * Configures a TextView
     *
     * @param textView The textview to be configured
     */
    public void configureTextView (TextView textView)
    {
        configureTextView(textView, false);
    }
}
