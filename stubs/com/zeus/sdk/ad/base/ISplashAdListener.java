/* Stand-in for the ad SDK core's splash listener (not part of this project). */
package com.zeus.sdk.ad.base;

public interface ISplashAdListener {
    void onAdShow(AdChannel adChannel);

    void onAdClose();

    void onAdClick();

    void onAdFailed(String msg);
}
