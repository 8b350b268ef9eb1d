/*
 * Stand-in for the ad SDK core's entry (not part of this project): only the user id the plug-in reads.
 */
package com.zeus.core;

public class ZeusSDK {

    private static final ZeusSDK sInstance = new ZeusSDK();

    public static ZeusSDK getInstance() {
        return sInstance;
    }

    /**
     * No account service stands behind this stand-in, so no user is signed in.
     */
    public long getUserId() {
        return 0;
    }
}
