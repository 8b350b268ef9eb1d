package com.zeus.sdk;

import android.app.Application;

public class MiAdProxyApplication extends Application {

    /**
     * Set once the ad plug-in is ready; MiSplashAd requests no splash before it.
     */
    public static boolean sInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so later splash requests see this set.
        sInit = true;
    }
}
