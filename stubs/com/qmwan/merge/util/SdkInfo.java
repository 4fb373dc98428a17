// Stand-in for the ad SDK's settings: keeps and logs what it is given.
package com.qmwan.merge.util;

import android.app.Activity;
import android.util.Log;

public class SdkInfo {
    private static Activity activity;
    private static float messageAdSizeWidthPercent;

    public static void setActivity(Activity value) {
        activity = value;
        Log.d("AdSdk", "setActivity " + activity);
    }

    public static void setMessageAdSizeWidthPercent(Activity context, float percent) {
        messageAdSizeWidthPercent = percent;
        Log.d("AdSdk", "setMessageAdSizeWidthPercent " + messageAdSizeWidthPercent);
    }
}
