/*
 * Loads and shows one Xiaomi mediation template (native) ad into a caller-supplied container, and
 * can preload the next one in the background. show() stores the container and calls loadAd(); when
 * nothing is ready, loadAd starts a request whose load listener marks the ad ready and, unless the
 * request was cache-only, calls loadAd() again to show it. The flags mCache, mReady, mLoading and
 * mShowing are shared between the public methods and the two SDK listeners and decide whether an
 * arriving ad is shown or only kept. hideNativeAd and the dismiss callback drop the shown ad and
 * schedule a cache-only reload. Each step is reported to ChannelCallbackHelper and, for request,
 * ready, show and click, to analytics.
 */
package com.zeus.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.AdAnalyticsInfo;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

import java.util.List;

/**
 * 小米原生广告
 */
public class MiNativeAd {
    private static final String TAG = MiNativeAd.class.getName();

    /**
     * Placement id, used only for the debug log and the analytics records.
     */
    private String mPosId;
    private MMAdTemplate mTemplateNativeAd;
    /**
     * The single loaded ad; together with mReady it lets loadAd show at once without a new
     * request.
     */
    private MMTemplateAd mMMTemplateAd;
    /**
     * Both values are forwarded to every channel callback; they keep their defaults until
     * setParams is called.
     */
    private String mEventType;
    private boolean mIsReward;
    /**
     * Set only by show(); while it is null, loadAd returns at once, so the background loads from
     * hasNativeAd and cacheAd do nothing until show has run once.
     */
    private ViewGroup mContainer;
    private boolean mShowing;
    /**
     * True means an arriving ad is only kept and not shown; hideNativeAd sets it so that a request
     * already in flight will not pop up.
     */
    private boolean mCache = false;
    private boolean mReady = false;
    /**
     * Set when a request starts and cleared on load, load error or exception, so only one request
     * is outstanding at a time.
     */
    private boolean mLoading = false;

    public MiNativeAd(Activity activity, String nativePosId) {
        mPosId = nativePosId;
        init(activity, nativePosId);
    }

    private void init(Activity activity, String nativePosId) {
        // The application context is passed, and onCreate must run before load is called on this
        // instance.
        mTemplateNativeAd = new MMAdTemplate(activity.getApplication(), nativePosId);
        mTemplateNativeAd.onCreate();
    }

    public void setParams(String eventType, boolean isReward) {
        mEventType = eventType;
        mIsReward = isReward;
    }

    /**
     * Returns true only when a loaded ad is held and not yet shown; otherwise it returns false and
     * posts a cache-only load, so a caller can poll until it turns true.
     */
    public boolean hasNativeAd() {
        boolean hasAd = false;
        if (mMMTemplateAd != null && mReady) {
            hasAd = true;
            LogUtils.d(TAG, "[hasNativeAd] true");
        } else {
            LogUtils.d(TAG, "[hasNativeAd] false");
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            });
        }
        return hasAd;
    }

    public void show(ViewGroup container) {
        mContainer = container;
        loadAd();
    }


    private void loadAd() {
        loadAd(false);
    }

    /**
     * 加载广告，cache为true时只缓存不展示
     */
    public void loadAd(boolean cache) {
        // Recorded before the null checks, so the load listener still sees the latest intent even
        // when this call returns early; a cache call leaves a pending show to the load in flight.
        if (!cache || !mLoading) {
            mCache = cache;
        }
        if (mTemplateNativeAd == null || mContainer == null) {
            return;
        }
        try {
            // Ready branch: a cache call just keeps the ad, a show call makes the container
            // visible and renders it with the interaction listener.
            if (mReady && mMMTemplateAd != null) {
                if (!cache) {
                    mContainer.setVisibility(View.VISIBLE);
                    mMMTemplateAd.showAd(mShowTemplateAdListener);
                }
            } else {
                // One load at a time; its arrival serves every call made meanwhile.
                if (mLoading) {
                    return;
                }
                mLoading = true;
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, 0, "native ad request.",
                        AdType.NATIVE, mEventType, mIsReward);
                LogUtils.d(TAG, "[xiaomi ad current native id] " + mPosId);
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, AdType.NATIVE, null, mIsReward, mPosId);
                MMAdConfig adConfig = new MMAdConfig();
                // Requests 1080x1920 images and pads the container by 50 px on every side before
                // it is handed to the SDK as the template container.
                adConfig.imageWidth = 1080;
                adConfig.imageHeight = 1920;
                int padding = 50;
                mContainer.setVisibility(View.VISIBLE);
                mContainer.setPadding(padding, padding, padding, padding);
                adConfig.setTemplateContainer(mContainer);
                mTemplateNativeAd.load(adConfig, mLoadTemplateAdListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag lets a later call issue a new request; the failure is reported
            // with code 1502, the same code used by the listeners.
            mLoading = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1502, "native ad error," + e.getMessage(),
                    AdType.NATIVE, mEventType, mIsReward);
        }
    }

    /**
     * Hides the container in every case, but drops the ad, reports the close and schedules a
     * reload only if an ad had been shown.
     */
    public void hideNativeAd() {
        mCache = true;
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        if (mShowing) {
            mShowing = false;
            mReady = false;
            if (mMMTemplateAd != null) {
                mMMTemplateAd = null;
            }
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLOSE_AD, 0, "native ad close.",
                    AdType.NATIVE, mEventType, mIsReward);
            cacheAd();
        }
    }

    //缓存广告
    private void cacheAd() {
        // The cache-only load is posted to run 2000 ms later rather than immediately.
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                loadAd(true);
            }
        }, 2000);
    }

    /**
     * After this, loadAd returns early because the template instance is null; mReady and mLoading
     * are left as they are.
     */
    public void destroyAd() {
        if (mTemplateNativeAd != null) {
            mTemplateNativeAd = null;
        }
        if (mMMTemplateAd != null) {
            mMMTemplateAd = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        mShowing = false;
    }


    /**
     * 加载模板广告的监听
     */
    private MMAdTemplate.TemplateAdListener mLoadTemplateAdListener = new MMAdTemplate.TemplateAdListener() {
        @Override
        public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
            // Clearing mLoading first matters: the loadAd() call below would otherwise hit the
            // one-request guard and return without showing.
            mLoading = false;
            // 只取第一个广告
            mMMTemplateAd = ads.get(0);
            if (mMMTemplateAd != null) {
                mReady = true;
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, 0, "native ad ready.",
                        AdType.NATIVE, mEventType, mIsReward);
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, AdType.NATIVE, null, mIsReward, mPosId);
                // Example: show(c) with nothing ready sets mCache false and sends a request; here
                // mReady becomes true and loadAd() takes the ready branch and calls showAd.
                if (!mCache) {
                    loadAd();
                }
            }
        }

        @Override
        public void onTemplateAdLoadError(final MMAdError error) {
            // Only the ready and loading flags are cleared; no retry is scheduled here.
            mReady = false;
            mLoading = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1502, "native ad error,code = " + error.errorCode,
                    AdType.NATIVE, mEventType, mIsReward);
        }
    };

    /**
     * 渲染模板监听
     */
    private MMTemplateAd.TemplateAdInteractionListener mShowTemplateAdListener = new MMTemplateAd.TemplateAdInteractionListener() {
        @Override
        public void onAdShow() {
            // Clearing mReady makes the next show() request a fresh ad; mShowing lets hideNativeAd
            // report the close.
            mReady = false;
            mShowing = true;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, 0, "native ad show.",
                    AdType.NATIVE, mEventType, mIsReward);
            analytics(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, AdType.NATIVE, mEventType, mIsReward, mPosId);
        }

        @Override
        public void onAdClicked() {
            mReady = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, 0, "native ad click.",
                    AdType.NATIVE, mEventType, mIsReward);
            analytics(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, AdType.NATIVE, mEventType, mIsReward, mPosId);
        }

        @Override
        public void onAdDismissed() {
            mReady = false;
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLOSE_AD, 0, "native ad close.",
                    AdType.NATIVE, mEventType, mIsReward);
            // The dismissed ad is dropped and a cache-only load is posted 500 ms later, so
            // hasNativeAd can report a new ad afterwards.
            mMMTemplateAd = null;
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 500);
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onError(MMAdError error) {
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1502, "native ad show error,code = " + error.errorCode,
                    AdType.NATIVE, mEventType, mIsReward);
        }

        @Override
        public void onAdRenderFailed() {
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1502, "native ad onAdRenderFailed",
                    AdType.NATIVE, mEventType, mIsReward);
        }
    };

    /**
     * Packs the arguments into one AdAnalyticsInfo record and hands it to ChannelAdAnalytics.
     */
    private void analytics(AdChannel adChannel, AdCallbackType callbackType, AdType adType, String eventType, boolean isReward, String adId) {
        AdAnalyticsInfo adAnalyticsInfo = new AdAnalyticsInfo();
        adAnalyticsInfo.adChannel = adChannel;
        adAnalyticsInfo.callbackType = callbackType;
        adAnalyticsInfo.adType = adType;
        adAnalyticsInfo.eventType = eventType;
        adAnalyticsInfo.isReward = isReward;
        adAnalyticsInfo.posId = adId;

        ChannelAdAnalytics.analytics(adAnalyticsInfo);
    }
}
