/*
 * Loads banner and interstitial ads, and keeps a saved count of user actions that decides when an
 * interstitial is due. Callers call actionPerformed after each action and then
 * shouldShowInterstitialAd. Both use the same key in private SharedPreferences, reached through
 * App.getContext(), so the count survives restarts.
 */
package com.lorvevik.functions.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorvevik.functions.App;

public class AdUtil {
    private static final String ADS_PREFS = "com.lorvevik.functions.ads_prefs";
    private static final String ACTION_COUNT = "action_count";
    private static final long ACTION_LIMIT = 3;
    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private AdUtil() {
    }

    /**
     * bannerId must name an AdView in the activity's current layout; if loading fails, the view's
     * visibility stays as it was.
     */
    public static void loadBanner(final Activity activity, int bannerId) {
        final AdView adView = activity.findViewById(bannerId);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the banner only once an ad has actually arrived.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    /**
     * Returns an ad that is still loading; the caller shows it later, and closing it calls
     * listener.adClosed().
     */
    public static InterstitialAd loadInterstitial(final InterstitialAdActionListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(listener.getContext());
        interstitialAd.setAdUnitId(INTERSTITIAL_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                listener.adClosed();
            }
        });
        return interstitialAd;
    }

    // True on every ACTION_LIMIT-th performed action.
    public static boolean shouldShowInterstitialAd() {
        long actionsCount = getActionsCount();
        // Zero is excluded so that no ad appears before any action; with a limit of 3, counts 3
        // and 6 give true and 4 gives false.
        return actionsCount % ACTION_LIMIT == 0 && actionsCount != 0;
    }

    public static void actionPerformed() {
        // apply() updates the in-memory value at once, so a following shouldShowInterstitialAd
        // call sees the new count.
        setActionsCount(getActionsCount() + 1);
    }

    private static void setActionsCount(long count) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(ACTION_COUNT, count).apply();
    }

    private static long getActionsCount() {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(ACTION_COUNT, 0);
    }
}
