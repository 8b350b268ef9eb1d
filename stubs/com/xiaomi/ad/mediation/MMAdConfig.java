/*
 * Stand-in for the mediation ad SDK (an ad service, not part of this project): a request's settings,
 * kept as given. The container it names receives the ad's placeholder view; the activity setters
 * take nothing, since these ads draw into that container.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int splashAdTimeOut;
    public String userId;
    private ViewGroup mContainer;

    public void setBannerContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSplashContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setTemplateContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setBannerActivity(Activity activity) {
    }

    public void setSplashActivity(Activity activity) {
    }

    public void setInsertActivity(Activity activity) {
    }

    public void setRewardVideoActivity(Activity activity) {
    }

    /**
     * Shows the ad as one solid block of the given colour in the container this config names.
     */
    public void placeAd(int color, int width, int height) {
        View ad = new View(mContainer.getContext());
        ad.setBackgroundColor(color);
        mContainer.addView(ad, new ViewGroup.LayoutParams(width, height));
    }
}
