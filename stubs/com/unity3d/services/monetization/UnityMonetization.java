// Stand-in for Unity Monetization, which no registry here serves: once initialized, every
// placement is ready and holds an ad to show.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public final class UnityMonetization {

    private static boolean initialized;

    public static void initialize(final Activity activity, final String gameId, final Object listener,
            final boolean testMode) {
        initialized = true;
    }

    public static boolean isReady(final String placementId) {
        return initialized;
    }

    public static PlacementContent getPlacementContent(final String placementId) {
        return initialized ? new ShowAdPlacementContent() : null;
    }
}
