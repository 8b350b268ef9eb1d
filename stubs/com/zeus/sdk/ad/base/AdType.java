/* Stand-in for the ad SDK core's ad kinds (not part of this project). */
package com.zeus.sdk.ad.base;

public enum AdType {
    BANNER, INTERSTITIAL, NATIVE, SPLASH, VIDEO
}
