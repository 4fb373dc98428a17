// Stand-in for the ad SDK's reward video callback; the SDK itself is not part of this build.
package com.qmwan.merge;

public interface RewardVideoCallback {
    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onReward(String positionName, String source, int ecpm);

    void onVideoComplete();

    void onVideoError(int code, String msg);

    void onFail(String msg);
}
