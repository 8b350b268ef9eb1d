/* Stand-in for the ad SDK core's analytics (not part of this project): logs each record whole. */
package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.LogUtils;

public class ChannelAdAnalytics {

    public static void analytics(AdAnalyticsInfo info) {
        LogUtils.d("ChannelAdAnalytics", info.adType + " " + info.callbackType + " posId=" + info.posId
                + " (" + info.adChannel + ", eventType=" + info.eventType + ", isReward=" + info.isReward + ")");
    }
}
