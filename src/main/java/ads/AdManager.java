package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;

/**
 * Interstitial ad of the chapter grid: loaded on request and shown over the screen that asked,
 * unless that screen released it first.
 */
public class AdManager {
    public static final AdManager INSTANCE = new AdManager();
    /**
     * The one screen the next loaded ad appears over; a later show call replaces it, and release
     * or a failed load clears it.
     */
    private Activity host;

    private AdManager() {
    }

    /**
     * Loads the interstitial for ctx (an activity) unless the user has paid; the book number of
     * the grid does not change the ad.
     */
    public void show(Context ctx, int bookNumber) {
        if (FilledAbomi.isPremium) return;
        // Throws ClassCastException when ctx is not an Activity.
        host = (Activity) ctx;
        InterstitialAd.load(ctx, ctx.getString(R.string.screens_interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The load ends later, so the screen may have been released or be closing
                        // by then; the ad is then dropped.
                        if (host != null && !host.isFinishing()) ad.show(host);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        host = null;
                    }
                });
    }

    public void release() {
        host = null;
    }
}
