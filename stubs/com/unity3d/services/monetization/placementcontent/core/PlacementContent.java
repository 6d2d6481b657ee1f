// Stand-in for Unity Monetization, which no registry here serves: what a placement holds.
package com.unity3d.services.monetization.placementcontent.core;

public abstract class PlacementContent {

    public abstract String getType();
}
