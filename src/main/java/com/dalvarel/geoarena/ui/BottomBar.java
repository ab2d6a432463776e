/*
 * Inflates the bottom bar layout into this FrameLayout, themes its premium label and button, and
 * passes premium button taps to an optional delegate. Banner ads are switched through
 * setAdsEnabled. Enabling builds one Google Mobile Ads AdView inside the other-ads container, and
 * disabling destroys it. The container is shown when an ad loads and hidden when loading fails or
 * the banner is removed. The adMobView field holds the shared state: while it is null no banner
 * exists, so repeated enable or disable calls do nothing.
 */
package com.dalvarel.geoarena.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.galtatro.commons.Log;

public class BottomBar extends FrameLayout
{
    /**
     * Filled by configureView at the end of every constructor, so the cached views are set before
     * any other method can use them.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Non-null exactly while a banner exists; startAds and stopAds both use it as their guard.
     */
    private AdView adMobView = null;

    /**
     * Optional listener; while it is null, taps on the premium button do nothing.
     */
    private BottomBarDelegate delegate = null;

    public BottomBar(Context context)
    {
        super(context);
        configureView(context);
    }

    public BottomBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configureView(context);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configureView(context);
    }

    @Override
    protected void finalize () throws Throwable
    {
        super.finalize();
    }

    public interface BottomBarDelegate
    {
        public void premiumButtonWasTapped ();
    }

    public BottomBarDelegate getDelegate ()
    {
        return delegate;
    }

    public void setDelegate (BottomBarDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Calling this with true twice keeps the first banner, and calling it with false when there is
     * no banner does nothing.
     */
    public void setAdsEnabled (boolean enabled)
    {
        if (enabled)
            startAds();
        else
            stopAds();
    }

    private void configureView (Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views to this bar, so the findViewById calls below
        // can find them.
        inflater.inflate(R.layout.bottom_bar, this, true);
        viewHolder.premiumModeButton = (Button) findViewById(R.id.bottomBar_premiumModeButton);
        viewHolder.premiumTextView = (TextView) findViewById(R.id.bottomBar_premiumModeTextView);
        viewHolder.otherAdsContainer = (ViewGroup) findViewById(R.id.bottomBar_otherAds);
        // The label gets autofit text; the button is themed through the overload without autofit.
        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.premiumTextView, true);
        ApplicationManager.getInstance().getUiTheme().configureButton(viewHolder.premiumModeButton);

        viewHolder.premiumModeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The delegate is read at tap time, so a delegate set after construction still
                // receives taps.
                if (getDelegate() != null)
                    getDelegate().premiumButtonWasTapped();
            }
        });
    }

    private void startAds ()
    {
        if (adMobView == null)
        {
            Log.info("Starting 3rd banner part ads...");
            adMobView = new AdView(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT);
            // The banner fills the whole container.
            viewHolder.otherAdsContainer.addView(adMobView, layoutParams);
            adMobView.setAdUnitId("YOUR_AD_UNIT_ID");
            adMobView.setAdSize(AdSize.SMART_BANNER);
            // The listener is attached before loadAd, so the result of this request decides
            // whether the container is shown.
            adMobView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded ()
                {
                    super.onAdLoaded();
                    viewHolder.otherAdsContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad (int errorCode)
                {
                    super.onAdFailedToLoad(errorCode);
                    // Hiding the container on failure keeps an empty ad slot from taking space.
                    viewHolder.otherAdsContainer.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            adMobView.loadAd(adRequest);
        }
    }

    private void stopAds ()
    {
        if (adMobView != null)
        {
            Log.info("Stopping 3rd banner part ads...");
            // The banner is paused and then destroyed, and the field is cleared so a later
            // startAds builds a new one.
            adMobView.pause();
            adMobView.destroy();
            adMobView = null;
            // Removing the container's children takes the destroyed banner out of the view tree.
            viewHolder.otherAdsContainer.removeAllViews();
            viewHolder.otherAdsContainer.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder
    {
        Button premiumModeButton;

        TextView premiumTextView;

        ViewGroup otherAdsContainer;
    }
}
