/*
 * Stand-in for the ad SDK core's callback dispatcher (not part of this project): logs each callback
 * with all its values and keeps the line, where the core would hand it on to the game.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

import java.util.ArrayList;
import java.util.List;

public class ChannelCallbackHelper {

    private static final ChannelCallbackHelper sInstance = new ChannelCallbackHelper();

    /**
     * One line a callback: "adType callbackType code msg (channel, eventType, isReward)".
     */
    public final List<String> mCallbacks = new ArrayList<>();

    public static ChannelCallbackHelper getInstance() {
        return sInstance;
    }

    public void onAdCallback(AdChannel adChannel, AdCallbackType callbackType, int code, String msg, AdType adType,
                             String eventType, boolean isReward) {
        String line = adType + " " + callbackType + " " + code + " " + msg
                + " (" + adChannel + ", eventType=" + eventType + ", isReward=" + isReward + ")";
        LogUtils.d("ChannelCallbackHelper", line);
        mCallbacks.add(line);
    }
}
