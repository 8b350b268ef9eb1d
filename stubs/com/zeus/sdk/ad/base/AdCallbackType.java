/* Stand-in for the ad SDK core's callback kinds (not part of this project). */
package com.zeus.sdk.ad.base;

public enum AdCallbackType {
    REQUEST_AD, READY_AD, SHOW_AD, CLICK_AD, CLOSE_AD, ERROR_AD, PLAY_FINISH, ON_REWARD, ON_REWARD_FAILED
}
