/*
 * Stand-in for the mediation ad SDK's banner (an ad service, not part of this project): loadAndShow
 * places a blue block in the banner container and reports load then show; it keeps the listener,
 * through which a click or close is reported.
 */
package com.xiaomi.ad.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdBanner {

    public BannerAdInteractionListener mListener;

    public MMAdBanner(Context context, String posId) {
    }

    public void onCreate() {
    }

    public void loadAndShow(final MMAdConfig config, final BannerAdInteractionListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.placeAd(Color.BLUE, config.viewWidth, config.viewHeight);
                listener.onAdLoad();
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    public interface BannerAdInteractionListener {
        void onAdLoad();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
