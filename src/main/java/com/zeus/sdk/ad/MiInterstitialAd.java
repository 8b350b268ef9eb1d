/*
 * Drives one full-screen interstitial through two SDK objects: a loader that fetches ads and a
 * loaded ad that shows them. loadAd either starts a load or, when an ad is ready, shows it.
 * mLoading lets just one load run at a time, and mCache decides whether the load listener shows
 * the ad on arrival or keeps it. hasInterstitialAd reports readiness and schedules a background
 * cache load when no ad is ready. On rewarded shows, the first click grants the reward, and
 * closing without a click reports reward failure after a delay before caching the next ad.
 */
package com.zeus.sdk.ad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.AdAnalyticsInfo;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.ToastUtils;

public class MiInterstitialAd {

    private static final String TAG = MiInterstitialAd.class.getName();
    /**
     * Set only when a load delivers a non-null ad; cleared when loadAd starts a show and again in
     * onAdShown.
     */
    private boolean mReady = false;
    /**
     * False means the load listener shows the ad as soon as it arrives; true means the ad is kept
     * until a later loadAd() call.
     */
    private boolean mCache = false;
    private boolean mLoading = false;
    /**
     * Reset at each show so that a rewarded show sends at most one of ON_REWARD or
     * ON_REWARD_FAILED.
     */
    private boolean mOnReward = false;
    private boolean mIsReward;
    private String mEventType;
    private String mPosId;
    private MMAdFullScreenInterstitial mInterstitialLoader;
    private MMFullScreenInterstitialAd mInterstitialAd;
    private Activity mActivity;

    /**
     * Toast text shown on rewarded shows when the guide switch is on.
     */
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    public MiInterstitialAd(Activity activity, String interstitialPosId) {
        mPosId = interstitialPosId;
        mActivity = activity;
        init(activity);
    }

    private void init(Activity context) {
        try {
            // If creation fails, mInterstitialLoader stays null and every loadAd call returns at
            // the check.
            mInterstitialLoader = new MMAdFullScreenInterstitial(context.getApplication(), mPosId);
            mInterstitialLoader.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParams(String eventType, boolean isReward) {
        this.mEventType = eventType;
        this.mIsReward = isReward;
    }

    /**
     * 是否有插屏广告，没有时在后台缓存一个
     *
     * @return 是否已加载好广告
     */
    public boolean hasInterstitialAd() {
        // Readiness depends on the loader and mReady; the loaded ad object itself is checked only
        // inside loadAd.
        boolean has =  mInterstitialLoader != null && mReady;
        if(has){
            LogUtils.d(TAG, "[hasInterstitialAd] true");
        }else{
            LogUtils.d(TAG, "[hasInterstitialAd] false");
            // Posted rather than called inline, so the caller gets its answer at once; the queued
            // cache load fetches but does not show.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            });
        }
        return has;
    }

    /**
     * 加载并展示插屏广告
     */
    public void loadAd() {
        // False asks for the ad to be shown as soon as it is ready.
        loadAd(false);
    }

    public void loadAd(boolean cache) {
        // Stored before the null check, so the load listener reads the mode of the latest call
        // even if this one returns early; a cache call leaves a pending show to the load in flight.
        if (!cache || !mLoading) {
            this.mCache = cache;
        }
        //对比校验
        if (mInterstitialLoader == null || mPosId == null || mActivity == null) {
            return;
        }

        try {
            // Example: with no ad, loadAd(false) starts a load and the listener later shows it;
            // with an ad ready, the same call shows it at once.
            if (!mReady || mInterstitialAd == null) {
                // One load at a time; its arrival serves every call made meanwhile.
                if (mLoading) {
                    return;
                }
                mLoading = true;
                //加载广告
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, 0, "interstitial ad request.", AdType.INTERSTITIAL, mEventType, mIsReward);
                LogUtils.d(TAG, "[xiaomi ad current interstitial id] " + mPosId);
                // Request and ready records carry a null event type and false reward flag, unlike
                // show and click records.
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, AdType.INTERSTITIAL, null, false, mPosId);
                MMAdConfig config = new MMAdConfig();
                config.supportDeeplink = true;
                config.imageHeight = 1920;
                config.imageWidth = 1080;
                config.setInsertActivity(mActivity);
                // The result arrives through the shared mLoadInterstitialAdListener, which reads
                // mCache at that point rather than at this call.
                mInterstitialLoader.load(config, mLoadInterstitialAdListener);
            } else {
                // A cache call with an ad ready does nothing and keeps the ad for a later show.
                if(!cache) {
                    mOnReward = false;
                    // Cleared before showing, so another loadAd during the show starts a fresh
                    // load instead of showing this ad again.
                    mReady = false;
                    //展示广告
                    mInterstitialAd.setInteractionListener(mShowInterstitialAdListener);
                    mInterstitialAd.showAd(mActivity);
                }
            }
        } catch (Exception e) {
            // mLoading is cleared so a throw from the load call does not block all later loads;
            // the failure is reported with code 1402.
            e.printStackTrace();
            mLoading = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1402, "interstitial ad error," + e.getMessage(), AdType.INTERSTITIAL, mEventType, mIsReward);
        }
    }



    //广告加载状态监听器
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mLoadInterstitialAdListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
            // Cleared first on both outcomes, so the next loadAd may start a new request.
            mLoading = false;
            // A null ad leaves mReady false and sends no callback, so the next loadAd loads again.
            if (ad != null) {
                mInterstitialAd = ad;
                mReady = true;
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, 0, "interstitial ad ready.", AdType.INTERSTITIAL, mEventType, mIsReward);
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, AdType.INTERSTITIAL, null, false, mPosId);
                // loadAd() re-enters with cache false; now that mReady is true it takes the show
                // branch.
                if(!mCache) {
                    loadAd();
                }
            }
        }

        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
            mLoading = false;
            // No retry is scheduled here; the next loadAd or hasInterstitialAd call starts one.
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1402, "interstitial ad error,code = " + mmAdError.errorCode, AdType.INTERSTITIAL, mEventType, mIsReward);
        }
    };


    //广告交互状态监听器
    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener mShowInterstitialAdListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
        @Override
        public void onAdShown(MMFullScreenInterstitialAd ad) {
            mReady = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, 0, "interstitial ad show.", AdType.INTERSTITIAL, mEventType, mIsReward);
            analytics(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, AdType.INTERSTITIAL, mEventType, mIsReward, mPosId);
            // The toast appears only on rewarded shows while the guide switch is on.
            if(mIsReward && PluginTools.adGuideSwitch()) {
                ToastUtils.showLong(AresAdSdk.getInstance().getContext(), INTERSTITIAL_GUIDE_HINT);
            }
        }

        @Override
        public void onAdClicked(MMFullScreenInterstitialAd ad) {
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, 0, "interstitial ad click.", AdType.INTERSTITIAL, mEventType, mIsReward);
            analytics(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, AdType.INTERSTITIAL, mEventType, mIsReward, mPosId);
            // Only the first click of a rewarded show grants the reward; later clicks send click
            // events only.
            if(mIsReward && !mOnReward) {
                mOnReward = true;
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ON_REWARD, 0, "on interstitial ad click reward.", AdType.INTERSTITIAL, mEventType, mIsReward);
            }
        }

        @Override
        public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
            // A skip is reported as error 1402 and leaves the reward decision to the click and
            // close handlers.
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1402, "interstitial video ad skip", AdType.INTERSTITIAL, mEventType, mIsReward);
        }

        @Override
        public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.PLAY_FINISH, 0, "interstitial video ad finish", AdType.INTERSTITIAL, mEventType, mIsReward);
        }

        @Override
        public void onAdClosed(MMFullScreenInterstitialAd ad) {
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLOSE_AD, 0, "interstitial ad close.", AdType.INTERSTITIAL, mEventType, mIsReward);
            // The shown ad is destroyed and dropped, so the next show needs a new load.
            ad.onDestroy();
            mInterstitialAd = null;
            // Runs 500 ms later: if no click has granted the reward by then, ON_REWARD_FAILED is
            // sent once for this show.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if(mIsReward && !mOnReward){
                        mOnReward = true;
                        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ON_REWARD_FAILED, 0,"on interstitial ad click reward failed.", AdType.INTERSTITIAL, mEventType, mIsReward);
                    }
                }
            }, 500);
            // Two seconds after the close, a cache load fetches the next ad without showing it.
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 2000);
        }

        @Override
        public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg) {
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1402, "interstitial ad error,code = " + code + "; msg = " + msg, AdType.INTERSTITIAL, mEventType, mIsReward);
        }
    };

    /**
     * 销毁广告接口
     */
    public void destroyAd() {
        // With the loader dropped, loadAd returns at its check and hasInterstitialAd returns
        // false.
        if (mInterstitialLoader != null) {
            mInterstitialLoader = null;
        }
        if(mInterstitialAd!=null){
            mInterstitialAd.onDestroy();
            mInterstitialAd = null;
        }
    }

    /**
     * Builds one analytics record per event from the given values and passes it on.
     */
    private void analytics(AdChannel adChannel, AdCallbackType callbackType, AdType adType, String eventType, boolean isReward, String posId) {
        AdAnalyticsInfo info = new AdAnalyticsInfo();
        info.adChannel = adChannel;
        info.callbackType = callbackType;
        info.adType = adType;
        info.eventType = eventType;
        info.isReward = isReward;
        info.posId = posId;
        ChannelAdAnalytics.analytics(info);
    }


}
