/*
 * Main game activity: on creation it hands itself to the ad SDK singleton and to the JAlipay
 * singleton, and builds the one updater that the game's script drives through updateNewVersion.
 * Activity results and permission answers are forwarded to that updater, so it can carry on its
 * download after a settings screen or a permission prompt returns.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zeus.sdk.ad.AresAdSdk;

import brasaza.UpdateNewVersion;

public class AppActivity extends Activity {

    /**
     * Static so that the static script entry can reach it. Each new activity replaces it in
     * onCreate, so it always belongs to the latest activity created.
     */
    private static UpdateNewVersion sUpdateNewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AresAdSdk.getInstance().setContext(this);
        JAlipay.getInstance().vinit(this);
        sUpdateNewVersion = new UpdateNewVersion(this);
    }

    /**
     * 游戏脚本调用：下载新版本并安装
     */
    public static void updateNewVersion(final String url) {
        // Requires onCreate to have run first, because that is where the updater is built.
        sUpdateNewVersion.start(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sUpdateNewVersion.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sUpdateNewVersion.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
