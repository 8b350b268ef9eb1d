/*
 * Wraps one Xiaomi mediation rewarded-video placement. It loads an ad through MMAdRewardVideo,
 * keeps the loaded MMRewardVideoAd, and shows it either as soon as the load finishes or on a later
 * loadAd call. Load results arrive on mLoadRewardVideoListener and playback events on
 * mShowRewardVideoListener. Every event is forwarded to ChannelCallbackHelper, and several are
 * also sent to ChannelAdAnalytics through analytics. The flags mLoading, mReady and mCache are
 * shared by the public calls and both listeners, and they decide whether a call starts a request,
 * waits for one in flight, or shows at once.
 */
package com.zeus.sdk.ad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.zeus.core.ZeusSDK;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.AdAnalyticsInfo;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.ToastUtils;

public class MiVideoAd {
    private static final String TAG = MiVideoAd.class.getName();
    private Activity mActivity;

    private MMAdRewardVideo mRewardVideo;
    private MMRewardVideoAd mRewardVideoAd;
    private String mEventType;
    /**
     * When true, a show brings up the guide toast if the plugin switch allows it. Completing the
     * video sends ON_REWARD, and closing without completing sends ON_REWARD_FAILED.
     */
    private boolean mIsReward;
    private String mPosId;
    /**
     * Set only by a successful load and cleared on show, click, close, show error or destroy.
     * Together with a non-null mRewardVideoAd it means the ad can be shown without a new request.
     */
    private boolean mReady;
    /**
     * When true, a finished load only caches the ad; when false, the ad is shown as soon as it is
     * ready. Each loadAd call overwrites it, so the latest caller decides, except that a cache call
     * leaves a pending show to the load in flight.
     */
    private boolean mCache = false;
    /**
     * Set just before a request and cleared by either load callback, or by an exception thrown
     * while starting the request.
     */
    private boolean mLoading = false;
    /**
     * Reset when an ad is shown, so each showing sends at most one of ON_REWARD or
     * ON_REWARD_FAILED.
     */
    private boolean mOnReward = false;

    private static final String VIDEO_GUIDE_HINT = "观看完整视频获得奖励！";

    public MiVideoAd(
            Activity activity,
            String videoPosId) {
        init(activity, videoPosId);
    }

    /**
     * The loader is built from the application rather than the activity. The activity is kept for
     * the load config and for showAd. onCreate is called here once, before any load.
     */
    private void init(
            Activity activity,
            String videoPosId) {
        mReady = false;
        mActivity = activity;
        mPosId = videoPosId;

        mRewardVideo = new MMAdRewardVideo(activity.getApplication(), mPosId);
        mRewardVideo.onCreate();
    }

    /**
     * These values are attached to every later callback; hasVideoAd also overwrites mEventType.
     */
    public void setParams(String eventType, boolean isReward) {
        mEventType = eventType;
        mIsReward = isReward;
    }

    /**
     * Returns whether an ad is loaded and unshown right now. If not, it starts a cache-only load.
     * For example, the first call returns false and requests an ad, and a call after
     * onRewardVideoAdLoaded returns true.
     */
    public boolean hasVideoAd(String eventType) {
        mEventType = eventType;
        boolean ret = false;
        try {
            ret = mRewardVideoAd != null && mReady;// 广告是否已请求且加载完毕
            if (!ret) {
                loadAd(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void loadAd() {
        loadAd(false);
    }

    /**
     * There are three outcomes: start a request when no ready ad exists (or return if one is
     * already in flight), show at once when an ad is ready and the call is not cache-only, or do
     * nothing. For example, loadAd(true) starts a load, then loadAd(false) sets mCache to false
     * and returns, and the listener shows the ad when it arrives.
     */
    public void loadAd(boolean cache) {
        if (!cache || !mLoading) {
            mCache = cache;
        }
        try {
            if (null != mRewardVideo) {
                if (null == mRewardVideoAd || !mReady) {
                    // One load at a time; its arrival serves every call made meanwhile.
                    if (mLoading) {
                        return;
                    }
                    mLoading = true;
                    ChannelCallbackHelper.getInstance().onAdCallback(
                            AdChannel.XIAOMI_AD,
                            AdCallbackType.REQUEST_AD,
                            0,
                            "video ad request.",
                            AdType.VIDEO,
                            mEventType,
                            mIsReward);
                    LogUtils.d(TAG, "current video id:" + mPosId);
                    analytics(
                            AdChannel.XIAOMI_AD,
                            AdCallbackType.REQUEST_AD,
                            AdType.VIDEO,
                            null,
                            false,
                            mPosId);

                    // The request asks for 1080x1920 portrait images, passes the SDK user id as a
                    // string, and gives the activity used for the reward video.
                    MMAdConfig config = new MMAdConfig();
                    config.imageWidth = 1080;
                    config.imageHeight = 1920;
                    config.userId = String.valueOf(ZeusSDK.getInstance().getUserId());
                    config.setRewardVideoActivity(mActivity);
                    mRewardVideo.load(config, mLoadRewardVideoListener);
                } else if (!mCache) {
                    show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Without this reset, every later call would return at the in-flight check and no
            // request could start again.
            mLoading = false;
        }
    }

    private MMAdRewardVideo.RewardVideoAdListener mLoadRewardVideoListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            // Cleared before the null check so that either branch releases the guard. A null ad is
            // not reported, and mReady is left as it was.
            mLoading = false;
            if (null != mmRewardVideoAd) {
                mReady = true;
                mRewardVideoAd = mmRewardVideoAd;
                ChannelCallbackHelper.getInstance().onAdCallback(
                        AdChannel.XIAOMI_AD,
                        AdCallbackType.READY_AD,
                        0,
                        "video ad ready.",
                        AdType.VIDEO,
                        mEventType,
                        mIsReward);
                analytics(
                        AdChannel.XIAOMI_AD,
                        AdCallbackType.READY_AD,
                        AdType.VIDEO,
                        null,
                        false,
                        mPosId);

                // The listener reads mCache at the time the load finishes; a later loadAd(false)
                // turns a cache load into show-on-load.
                if (!mCache) {
                    show();
                }
            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            // The next loadAd issues a fresh request; load errors are not sent to analytics.
            mReady = false;
            mLoading = false;
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.ERROR_AD,
                    0,
                    "video ad error.code = " + mmAdError.errorCode,
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
        }
    };

    /**
     * The interaction listener is registered before showAd so that shown, closed and reward events
     * reach this class. Without an ad or an activity the call does nothing.
     */
    private void show() {
        if (null != mRewardVideoAd && mActivity != null) {
            try {
                mRewardVideoAd.setInteractionListener(mShowRewardVideoListener);
                mRewardVideoAd.showAd(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MMRewardVideoAd.RewardVideoAdInteractionListener mShowRewardVideoListener = new MMRewardVideoAd.RewardVideoAdInteractionListener() {
        @Override
        public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
            // Clearing mReady here makes hasVideoAd return false during playback. A loadAd made
            // meanwhile then requests a new ad instead of reshowing the one on screen.
            mReady = false;
            mOnReward = false;
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.SHOW_AD,
                    0,
                    "video ad show.",
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
            analytics(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.SHOW_AD,
                    AdType.VIDEO,
                    mEventType,
                    mIsReward,
                    mPosId);
            // The guide hint appears as a long toast on the SDK context, only for reward plays.
            if (mIsReward && PluginTools.adGuideSwitch()) {
                ToastUtils.showLong(AresAdSdk.getInstance().getContext(), VIDEO_GUIDE_HINT);
            }
        }

        @Override
        public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
            mReady = false;
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.CLICK_AD,
                    0,
                    "video ad click.",
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
            analytics(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.CLICK_AD,
                    AdType.VIDEO,
                    mEventType,
                    mIsReward,
                    mPosId);
        }

        @Override
        public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
            mReady = false;
            // Dropping the finished ad means the next loadAd always requests a new one.
            mRewardVideoAd = null;
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.CLOSE_AD,
                    0,
                    "video ad close.",
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
            // Runs 500 ms after the close. If onAdVideoComplete arrives within that delay, it sets
            // mOnReward first and no failure is sent.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward && !mOnReward) {
                        mOnReward = true;
                        ChannelCallbackHelper.getInstance().onAdCallback(
                                AdChannel.XIAOMI_AD,
                                AdCallbackType.ON_REWARD_FAILED,
                                0,
                                "on video ad reward failed.",
                                AdType.VIDEO,
                                mEventType,
                                mIsReward);
                    }
                }
            }, 500);
            // Reloads in cache mode so the next ad is prepared but not shown until a non-cache
            // loadAd.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 500);
        }

        @Override
        public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.PLAY_FINISH,
                    0,
                    "video ad finish.",
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
            analytics(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.PLAY_FINISH,
                    AdType.VIDEO,
                    mEventType,
                    mIsReward,
                    mPosId);
            // The reward is granted here, on completion, and only once per showing.
            if (mIsReward && !mOnReward) {
                mOnReward = true;
                ChannelCallbackHelper.getInstance().onAdCallback(
                        AdChannel.XIAOMI_AD,
                        AdCallbackType.ON_REWARD,
                        0,
                        "on video ad reward.",
                        AdType.VIDEO,
                        mEventType,
                        mIsReward);
            }
        }

        @Override
        public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
            // A skip is reported as an error with code 1602.
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.ERROR_AD,
                    1602,
                    "video ad skip",
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
        }

        @Override
        public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
            // mRewardVideoAd is kept, but with mReady false the next loadAd requests a new ad
            // rather than showing this one.
            mReady = false;
            ChannelCallbackHelper.getInstance().onAdCallback(
                    AdChannel.XIAOMI_AD,
                    AdCallbackType.ERROR_AD,
                    0,
                    "video ad show error.code = " + mmAdError.errorCode,
                    AdType.VIDEO,
                    mEventType,
                    mIsReward);
        }

        // Reports nothing, since the reward is sent from onAdVideoComplete.
        @Override
        public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
        }
    };

    /**
     * After this, loadAd does nothing because mRewardVideo is null, and hasVideoAd returns false.
     */
    public void destroyAd() {
        mReady = false;
        if (mRewardVideo != null) {
            mRewardVideo = null;
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }
    }

    /**
     * Packs the arguments into a new AdAnalyticsInfo for each event. Request and ready events pass
     * a null event type and false for reward.
     */
    private void analytics(
            AdChannel adChannel,
            AdCallbackType callbackType,
            AdType adType,
            String eventType,
            boolean isReward,
            String posId) {
        AdAnalyticsInfo analyticsInfo = new AdAnalyticsInfo();
        analyticsInfo.adChannel = adChannel;
        analyticsInfo.callbackType = callbackType;
        analyticsInfo.adType = adType;
        analyticsInfo.eventType = eventType;
        analyticsInfo.isReward = isReward;
        analyticsInfo.posId = posId;

        ChannelAdAnalytics.analytics(analyticsInfo);
    }
}
