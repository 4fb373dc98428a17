// Stand-in for the ad SDK's message (native) ad callback; the SDK itself is not part of this build.
package com.qmwan.merge;

public interface MessageCallback {
    void onAdClicked();

    void onAdShow();

    void onAdClosed();

    void onFail(String msg);
}
