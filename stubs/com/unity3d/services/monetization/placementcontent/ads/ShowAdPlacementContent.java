// Stand-in for Unity Monetization, which no registry here serves: showing the ad puts nothing on
// screen.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public final class ShowAdPlacementContent extends PlacementContent {

    @Override
    public String getType() {
        return "SHOW_AD";
    }

    public void show(final Activity activity, final Object listener) {
        Log.i("UnityMonetization", "shown");
    }
}
