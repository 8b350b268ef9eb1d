/* Stand-in for the ad SDK core's plug-in tools (not part of this project). */
package com.zeus.sdk.ad.tool;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.zeus.sdk.ad.AresAdSdk;

public class PluginTools {

    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static boolean isLandscape() {
        return AresAdSdk.getInstance().getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The host's switch for the hint toast of rewarded shows; on here.
     */
    public static boolean adGuideSwitch() {
        return true;
    }
}
