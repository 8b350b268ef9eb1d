/*
 * Stand-in for the ad SDK core that hosts the ad plug-in (not part of this project): holds the
 * context the app's start gives it.
 */
package com.zeus.sdk.ad;

import android.content.Context;

public class AresAdSdk {

    private static final AresAdSdk sInstance = new AresAdSdk();
    private Context mContext;

    public static AresAdSdk getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
