// Stand-in for the ad aggregation SDK: it shows no ads and reaches no server. It logs, under the tag
// "AdSdk", what it is handed; once init has run, each ad plays through at once, calling its callback
// in the order a viewer meets it, and before init each ad fails. Analytics hands on to Umeng's real
// pre-init, which sends nothing.
package com.qmwan.merge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class SdkManager {
    private static final String TAG = "AdSdk";
    private static final String NOT_INITIALISED = "SDK not initialised";

    /** Set by init. */
    public static boolean initialised = false;

    /** The ad platform's extra parameters by key, which the real SDK gets from its server. */
    public static final Map<String, String> extraParams = new HashMap<String, String>();

    public static void init(Activity activity, String appId, String channel) {
        Log.d(TAG, "init " + appId + " " + channel);
        initialised = true;
    }

    public static void initToutiao(Activity activity, String appId, String channel) {
        Log.d(TAG, "initToutiao " + appId + " " + channel);
    }

    public static void initReyun(Activity activity, String appKey, String channel) {
        Log.d(TAG, "initReyun " + appKey + " " + channel);
    }

    public static void initUM(Context context, String appKey, String channel) {
        Log.d(TAG, "initUM " + appKey + " " + channel);
        UMConfigure.preInit(context, appKey, channel);
    }

    /** Logs a show; before init the ad fails with the reason and false is returned. */
    private static boolean canShow(String call, Consumer<String> onFail) {
        Log.d(TAG, call);
        if (!initialised) {
            onFail.accept(NOT_INITIALISED);
        }
        return initialised;
    }

    public static void showInterstitial(String positionName, InterstitialCallback callback) {
        if (canShow("showInterstitial " + positionName, callback::onFail)) {
            callback.onAdShow();
            callback.onAdClosed();
        }
    }

    public static boolean isRewardVideoReady() {
        return initialised;
    }

    public static void showRewardVideo(String positionName, RewardVideoCallback callback) {
        if (canShow("showRewardVideo " + positionName, callback::onFail)) {
            callback.onAdShow();
            callback.onVideoComplete();
            callback.onReward(positionName, TAG, 0);
            callback.onAdClose();
        }
    }

    public static void showMessageAdWithDPOnBottom(String positionName, MessageCallback callback) {
        if (canShow("showMessageAdWithDPOnBottom " + positionName, callback::onFail)) {
            callback.onAdShow();
        }
    }

    public static void hideMessageAd() {
        Log.d(TAG, "hideMessageAd");
    }

    public static void showBanner(String positionName, ViewGroup container) {
        Log.d(TAG, "showBanner " + positionName + " in " + container);
    }

    public static void hideBanner() {
        Log.d(TAG, "hideBanner");
    }

    public static void showSplash(String positionName) {
        Log.d(TAG, "showSplash " + positionName);
    }

    public static String getExtraParams(String key) {
        String params = extraParams.get(key);
        return params == null ? "" : params;
    }
}
