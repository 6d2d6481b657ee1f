// Stand-in for Google Mobile Ads, which no registry here serves. An ad is loaded once loadAd is
// called; show() puts nothing on screen, unloads the ad and closes it at once, as a person would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(final Context context) {
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void loadAd(final AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(final AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        Log.i("InterstitialAd", "shown");
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
