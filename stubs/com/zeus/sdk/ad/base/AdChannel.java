/* Stand-in for the ad SDK core's ad channels (not part of this project). */
package com.zeus.sdk.ad.base;

public enum AdChannel {
    XIAOMI_AD
}
