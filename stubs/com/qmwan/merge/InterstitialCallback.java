// Stand-in for the ad SDK's interstitial callback; the SDK itself is not part of this build.
package com.qmwan.merge;

public interface InterstitialCallback {
    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onFail(String msg);
}
