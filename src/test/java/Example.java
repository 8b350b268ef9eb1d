/*
 * Demo run of the whole app under Robolectric, printing what happens rather than asserting. It
 * opens the Alipay account dialog as the game's script would, then fills it in and confirms it.
 * Next it serves an update from a local HTTP server, with both permissions granted up front, and
 * polls until the install intent starts. Last, it drives each ad wrapper once and idles the main
 * looper so their callbacks run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.note7g.cspb.R;
import com.sun.net.httpserver.HttpServer;
import com.zeus.sdk.ad.MiBannerAd;
import com.zeus.sdk.ad.MiInterstitialAd;
import com.zeus.sdk.ad.MiNativeAd;
import com.zeus.sdk.ad.MiSplashAd;
import com.zeus.sdk.ad.MiVideoAd;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.ISplashAdListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JAlipay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;

/**
 * Starts the app in Robolectric and plays the hosts that call into it: the game's script asks for
 * an Alipay account and for an update, and the ad SDK core runs each ad wrapper.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, such as SDKWrapper's debug lines, to the console so the
        // run can be read.
        ShadowLog.stream = System.out;
        // Robolectric builds the app's Application and takes the activity through creation, which
        // sets up the ad SDK context, JAlipay and the updater.
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        System.out.println("== the game's script asks for the Alipay account; the player types it and confirms");
        // The blank input1 and input2 leave both fields empty for the lines below to fill. The
        // other keys supply the dialog's title, message, hints and button labels.
        JAlipay.alipayInput("{\"title\":\"提现\",\"desc\":\"填写支付宝账号\",\"input1\":\"\",\"input2\":\"\","
                + "\"hint1\":\"支付宝账号\",\"hint2\":\"真实姓名\",\"cancel\":\"取消\",\"confirm\":\"确定\"}");
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.input1)).setText("zhangsan@example.com");
        ((EditText) dialog.findViewById(R.id.input2)).setText("张三");
        // Confirming hands both fields to the game's script. Idling the main looper then runs any
        // work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== the game's script asks for an update; the player allowed storage and installs, and confirms");
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cspb-2.apk", exchange -> {
            // Declares a fixed length of 100000 and then writes that many zero bytes in one go.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[100000]);
            exchange.close();
        });
        server.start();
        // Granting storage and install rights up front skips every permission step, so the next
        // dialog is the update prompt itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        AppActivity.updateNewVersion("http://127.0.0.1:" + server.getAddress().getPort() + "/cspb-2.apk");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Polls up to 500 times at 20 ms each, about ten seconds in all. The download runs on its
        // own thread and reaches the main looper only through posted callbacks.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("started: " + install + " " + install.getData());
        server.stop(0);

        System.out.println("== the ad SDK core runs each ad wrapper");
        FrameLayout bannerContainer = new FrameLayout(activity);
        // Each wrapper gets the activity and its own ad id. setParams passes a position name and a
        // flag; MiAdsTest shows that a true flag ties the reward to a click or to a full view.
        MiBannerAd banner = new MiBannerAd(activity, bannerContainer, "example-banner");
        banner.setParams("home", false);
        banner.loadAd();
        MiInterstitialAd interstitial = new MiInterstitialAd(activity, "example-interstitial");
        interstitial.setParams("double", true);
        interstitial.loadAd();
        MiNativeAd nativeAd = new MiNativeAd(activity, "example-native");
        nativeAd.setParams("settle", false);
        nativeAd.show(new FrameLayout(activity));
        // The splash starts its request in the constructor, so no load call follows. Its listener
        // only prints what it hears.
        new MiSplashAd(activity, new FrameLayout(activity), "example-splash", "launch", new ISplashAdListener() {
            @Override
            public void onAdShow(AdChannel adChannel) {
                System.out.println("splash listener: show " + adChannel);
            }

            @Override
            public void onAdClose() {
                System.out.println("splash listener: close");
            }

            @Override
            public void onAdClick() {
                System.out.println("splash listener: click");
            }

            @Override
            public void onAdFailed(String msg) {
                System.out.println("splash listener: failed " + msg);
            }
        });
        MiVideoAd video = new MiVideoAd(activity, "example-video");
        video.setParams("revive", true);
        video.loadAd();
        // This final idle runs the ad callbacks and cache requests posted while the wrappers were
        // being driven.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so that a dialog shown through a posted task exists before it is fetched.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
