// Stand-in for Google Mobile Ads, which no registry here serves: there is no ad server to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(final Context context, final String appId) {
    }
}
