// Stand-in for the ad SDK's interstitial load callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Extends no AdLoadCallback, unlike the SDK's.
 */
public abstract class InterstitialAdLoadCallback
{
    /** Loading failed. */
    public void onAdFailedToLoad(LoadAdError loadError)
    {
    }

    /** Loading gave an ad. */
    public void onAdLoaded(InterstitialAd ad)
    {
    }
}
