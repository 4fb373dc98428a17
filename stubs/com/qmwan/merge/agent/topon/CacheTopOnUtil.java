// Stand-in for the ad SDK's placement settings: keeps and logs what it is given.
package com.qmwan.merge.agent.topon;

import android.util.Log;

public class CacheTopOnUtil {
    private static String csjAppId;
    private static String csjPlacementId;

    public static void setCSJAppIdPlacementId(String appId, String placementId) {
        csjAppId = appId;
        csjPlacementId = placementId;
        Log.d("AdSdk", "setCSJAppIdPlacementId " + csjAppId + " " + csjPlacementId);
    }
}
