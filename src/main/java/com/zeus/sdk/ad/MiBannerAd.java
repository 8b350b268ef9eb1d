/*
 * Wraps one banner ad from the mediation SDK inside a FrameLayout that the constructor places in
 * the host container. The constructor sizes that layout by screen orientation and creates the SDK
 * banner object. loadAd then asks the SDK to load and show into that layout. Each SDK event goes
 * to the channel callback helper, and all but errors also go to analytics, tagged with the event
 * type and reward flag from setParams. A dismissal stamps a time that blocks new loads for 60
 * seconds, and destroyAd releases the SDK object, after which loadAd returns early.
 */
package com.zeus.sdk.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.AdAnalyticsInfo;
import com.zeus.sdk.ad.plugin.ChannelAdAnalytics;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

public class MiBannerAd {

    private static final String TAG = MiBannerAd.class.getName();
    private String mPosId;
    private FrameLayout mBannerContainer;
    private MMAdBanner mMiBannerAd;
    /**
     * Starts at 0, so the first loadAd always passes the 60-second check, since the current time
     * minus 0 is far above 60000.
     */
    private long mCloseBannerTime = 0;
    /**
     * Stays false, and mEventType stays null, until setParams runs; the listener reads both when
     * each event arrives, so a later setParams call changes the tags on events still to come.
     */
    private boolean mIsReward;
    private String mEventType;
    private Activity mActivity;

    public MiBannerAd(Activity activity, ViewGroup bannerContainer, String bannerPosId) {
        init(activity, bannerContainer, bannerPosId);
    }

    public void setParams(String eventType, boolean isReward) {
        this.mEventType = eventType;
        this.mIsReward = isReward;
    }


    /**
     * 初始化
     *
     * @param context         上下文
     * @param bannerContainer 广告容器
     * @param bannerPosId     广告位id
     */
    private void init(Activity context, ViewGroup bannerContainer, String bannerPosId) {
        this.mPosId = bannerPosId;
        this.mActivity = context;
        try {
            if (mBannerContainer == null) {
                mBannerContainer = new FrameLayout(context);
            }
            // Clearing both layouts drops any earlier banner views, so the host container ends up
            // holding only the inner layout.
            mBannerContainer.removeAllViews();
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.VISIBLE);
            //根据横竖屏，自适应大小
            if (PluginTools.isLandscape()) {
                int width = bannerContainer.getResources().getDisplayMetrics().widthPixels;
                // In landscape the banner is capped to half the screen width, e.g. 1920 px wide
                // gives a 960 px slot.
                int bannerWidth = width / 2;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerWidth, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL);
                bannerContainer.addView(mBannerContainer, layoutParams);
            } else {
                // In portrait the inner layout wraps its content, so the banner view the SDK adds
                // sets the width.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL);
                bannerContainer.addView(mBannerContainer, layoutParams);
            }
            // The SDK object is bound to the application context; the activity reaches the SDK
            // later, through the config in loadAd.
            mMiBannerAd = new MMAdBanner(context.getApplication(), bannerPosId);
            mMiBannerAd.onCreate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载方法
     */
    public void loadAd() {
        //距离上次关闭横幅广告不足60秒时不加载
        if ((System.currentTimeMillis() - mCloseBannerTime) < 60000) {
            LogUtils.e(TAG, "show next banner must more than 60 s later");
            return;
        }

        //对比校验
        if (mMiBannerAd == null || mPosId == null || mBannerContainer == null) {
            LogUtils.d(TAG, "check banner id or something is null");
            return;
        }

        // The request is reported before the SDK call, so a REQUEST_AD callback is sent even when
        // the load later fails.
        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, 0, "banner ad request.", AdType.BANNER, mEventType, mIsReward);
        LogUtils.d(TAG, "[xiaomi ad current banner id] " + mPosId);
        analytics(AdChannel.XIAOMI_AD, AdCallbackType.REQUEST_AD, AdType.BANNER, mEventType, mIsReward, mPosId);
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageWidth = 640;
        config.imageHeight = 320;
        config.viewWidth = 600;
        config.viewHeight = 90;
        // The SDK renders into the inner layout, not the host container, so the layout params
        // chosen in init govern the banner's footprint.
        config.setBannerContainer(mBannerContainer);
        config.setBannerActivity(mActivity);

        mMiBannerAd.loadAndShow(config, new MMAdBanner.BannerAdInteractionListener() {
            @Override
            public void onAdLoad() {
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, 0, "banner ad ready.", AdType.BANNER, mEventType, mIsReward);
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.READY_AD, AdType.BANNER, mEventType, mIsReward, mPosId);
            }

            @Override
            public void onError(MMAdError mmAdError) {
                // Errors carry code 1302 with the SDK error code in the message, and unlike the
                // other events they are not sent to analytics.
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.ERROR_AD, 1302, "banner ad error.code = " + mmAdError.errorCode, AdType.BANNER, mEventType, mIsReward);
            }

            @Override
            public void onAdShow() {
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, 0, "banner ad show.", AdType.BANNER, mEventType, mIsReward);
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.SHOW_AD, AdType.BANNER, mEventType, mIsReward, mPosId);
            }

            @Override
            public void onAdClicked() {
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, 0, "banner ad click.", AdType.BANNER, mEventType, mIsReward);
                analytics(AdChannel.XIAOMI_AD, AdCallbackType.CLICK_AD, AdType.BANNER, mEventType, mIsReward, mPosId);
            }

            @Override
            public void onAdDismissed() {
                // Only a dismissal starts the cooldown; a load error leaves the last close time as
                // it was.
                ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.XIAOMI_AD, AdCallbackType.CLOSE_AD, 0, "banner ad close.", AdType.BANNER, mEventType, mIsReward);
                //记录关闭横幅广告时间戳
                mCloseBannerTime = System.currentTimeMillis();
            }
        });
    }


    /**
     * 销毁广告接口
     */
    public void destroyAd() {
        // The reference is cleared even if destroy throws, so a second call does nothing and later
        // loadAd calls return early.
        if (mMiBannerAd != null) {
            try {
                mMiBannerAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMiBannerAd = null;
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
