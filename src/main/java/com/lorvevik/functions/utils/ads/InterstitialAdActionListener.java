/*
 * Supplies the Context for creating an interstitial and receives its close event.
 */
package com.lorvevik.functions.utils.ads;

import android.content.Context;

public interface InterstitialAdActionListener {
    void adClosed();

    Context getContext();
}
