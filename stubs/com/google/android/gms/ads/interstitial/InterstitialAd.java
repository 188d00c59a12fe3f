// Stand-in for the ad SDK's interstitial ad. No network: loading always succeeds on the main
// thread, and showing only reports to the full-screen callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Unlike the SDK, load ignores its context, unit id and request and never reports a failure, and
 * show opens no activity, calling both callbacks at once.
 */
public class InterstitialAd
{
    private FullScreenContentCallback callback;

    /** Loads an ad for unitId and hands it to callback.onAdLoaded on the main thread. */
    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    /** Sets the full-screen callback. */
    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    /** Shows the ad: tells the callback it was shown, then dismissed. */
    public void show(Activity activity)
    {
        if (callback == null)
            return;
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
