/*
 * Requests and shows a Xiaomi splash ad in a given container and activity, relaying its events to
 * the caller's ISplashAdListener. If MiAdProxyApplication.sInit is not yet true when the object is
 * built, init is retried once after 500 ms; if it is still false then, the listener gets
 * onAdFailed and nothing is loaded. init creates the MMAdSplash, reports the request, configures
 * size, timeout, deeplink support, activity and container, and starts the load. The load listener
 * turns show, dismiss, click and error into channel callbacks, analytics records and listener
 * calls; an exception during setup is reported the same way as a load error.
 */
package com.zeus.sdk.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.MiAdProxyApplication;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.AdAnalyticsInfo;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

public class MiSplashAd {
    private static final String TAG = MiSplashAd.class.getName();

    /**
     * Milliseconds, passed to the SDK as the splash load timeout.
     */
    private static final int SPLASH_AD_TIMEOUT = 3000;

    private Activity mActivity;
    private MMAdSplash mAdSplash;
    /**
     * May be null; every call on it is guarded by a null check.
     */
    private ISplashAdListener mListener;
    private String mEventType;

    public MiSplashAd(Activity activity, ViewGroup splashAdContainer, String splashPosId, String eventType, ISplashAdListener listener) {
        mActivity = activity;
        mEventType = eventType;
        mListener = listener;
        // The SDK may not be initialized yet at construction, so the setup is either done now or
        // deferred by 500 ms.
        if (MiAdProxyApplication.sInit) {
            init(activity, splashAdContainer, splashPosId);
        } else {
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    init(activity, splashAdContainer, splashPosId);
                }
            }, 500);
        }
    }

    private void init(Activity activity, ViewGroup splashAdContainer, String splashPosId) {
        // Checked again because the deferred path reaches here without knowing whether
        // initialization has finished by then.
        if (!MiAdProxyApplication.sInit) {
            if (mListener != null) {
                mListener.onAdFailed("MimoSdk no init or isSdkReady false");
            }
            return;
        }
        try {
            // The application context is used for the SDK object, while the activity itself goes
            // into the config below.
            mAdSplash = new MMAdSplash(mActivity.getApplication(), splashPosId);
            mAdSplash.onCreate();

            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, 0, "splash ad request.",
                    AdType.SPLASH, mEventType, false);
            LogUtils.d(TAG, "[xiaomi ad current splash id] " + splashPosId);
            analytics(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, AdType.SPLASH, mEventType, false, splashPosId);
            MMAdConfig mmAdConfig = new MMAdConfig();
            mmAdConfig.supportDeeplink = true;
            mmAdConfig.imageWidth = 1080;
            mmAdConfig.imageHeight = 1920;
            mmAdConfig.splashAdTimeOut = SPLASH_AD_TIMEOUT;
            mmAdConfig.setSplashActivity(mActivity);
            mmAdConfig.setSplashContainer(splashAdContainer);
            // Load and display happen in this one call; the listener below is the only source of
            // the splash events.
            mAdSplash.load(mmAdConfig, new MMAdSplash.SplashAdInteractionListener() {
                @Override
                public void onAdShow() {
                    ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, 0, "splash ad show.",
                            AdType.SPLASH, mEventType, false);
                    // There is no separate loaded callback in this listener, so the READY and SHOW
                    // analytics records are both written when the ad appears.
                    analytics(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, AdType.SPLASH, mEventType, false, splashPosId);
                    analytics(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, AdType.SPLASH, mEventType, false, splashPosId);
                    if (mListener != null) {
                        mListener.onAdShow(AdChannel.XIAOMI_AD);
                    }
                }

                @Override
                public void onAdDismissed() {
                    ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLOSE_AD, 0, "splash ad close.",
                            AdType.SPLASH, mEventType, false);
                    if (mListener != null) {
                        mListener.onAdClose();
                    }
                }

                @Override
                public void onAdClicked() {
                    ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, 0, "splash ad click.",
                            AdType.SPLASH, mEventType, false);
                    analytics(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, AdType.SPLASH, mEventType, false, splashPosId);
                    if (mListener != null) {
                        mListener.onAdClick();
                    }
                }

                @Override
                public void onAdSkip() {
                }

                @Override
                public void onError(MMAdError error) {
                    // Unlike the native ad, errors here are reported with code 0; the listener
                    // receives the SDK's error message.
                    ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 0, "splash ad error,code = " + error.errorCode,
                            AdType.SPLASH, mEventType, false);
                    if (mListener != null) {
                        mListener.onAdFailed(error.errorMessage);
                    }
                }
            });

        } catch (Exception e) {
            // Setup failures reach the listener through onAdFailed just like a load error, with
            // the exception message as the reason.
            e.printStackTrace();
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 0, "splash ad error.",
                    AdType.SPLASH, mEventType, false);
            if (mListener != null) {
                mListener.onAdFailed(e.getMessage());
            }
        }
    }

    /**
     * Only the reference is released; no SDK method is called on the splash object here.
     */
    public void destroyAd() {
        if (mAdSplash != null) {
            mAdSplash = null;
        }
    }

    /**
     * Builds the same kind of AdAnalyticsInfo record as the native ad does and passes it to
     * ChannelAdAnalytics.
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
