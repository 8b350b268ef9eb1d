/*
 * Tests the five ad wrappers: banner, interstitial, native, splash and video. Each test drives a
 * wrapper and fires events on the SDK ad object it holds, reached by reflection through that
 * object's mListener. It then moves the main looper's clock with idleFor and checks the recorded
 * callback lines ("type callback code"). Toasts, container views and splash listener events are
 * checked as well.
 */
package com.zeus.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.banner.MMAdBanner;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.zeus.sdk.MiAdProxyApplication;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiAdsTest {

    private AppActivity activity;
    private FrameLayout container;
    private final List<String> splashEvents = new ArrayList<>();

    @Before
    public void startApp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        container = new FrameLayout(activity);
        // The helper is a process-wide singleton, so its recorded callbacks are emptied to keep
        // each test's list its own.
        ChannelCallbackHelper.getInstance().mCallbacks.clear();
    }

    @Test
    public void bannerShowsInItsContainerAndRestsAMinuteAfterAClose() throws Exception {
        MiBannerAd banner = new MiBannerAd(activity, container, "banner-1");
        banner.setParams("home", false);
        banner.loadAd();
        // idle(0) runs tasks already due without moving the clock, which is enough for the
        // request, ready and show callbacks.
        idle(0);

        // The banner sits in a frame added as the container's first child, and that frame holds
        // one ad view.
        ViewGroup frame = (ViewGroup) container.getChildAt(0);
        assertEquals(1, frame.getChildCount());
        assertCallbacks("BANNER REQUEST_AD 0", "BANNER READY_AD 0", "BANNER SHOW_AD 0");

        MMAdBanner ad = field(banner, "mMiBannerAd");
        // Fires the SDK's dismissed event directly through the listener held on the ad object.
        ad.mListener.onAdDismissed();
        banner.loadAd();
        idle(0);
        // Loading again right after the close, with the clock unmoved, adds only CLOSE_AD and no
        // new request.
        assertCallbacks("BANNER REQUEST_AD 0", "BANNER READY_AD 0", "BANNER SHOW_AD 0", "BANNER CLOSE_AD 0");
    }

    @Test
    public void interstitialCachesShowsAndRewardsAClickOnce() throws Exception {
        MiInterstitialAd interstitial = new MiInterstitialAd(activity, "interstitial-1");
        interstitial.setParams("double", true);
        // The cache fills only after the main looper runs, so the first fetch is posted rather
        // than done in the constructor.
        assertFalse(interstitial.hasInterstitialAd());
        idle(0);
        assertTrue(interstitial.hasInterstitialAd());

        interstitial.loadAd();
        MMFullScreenInterstitialAd ad = field(interstitial, "mInterstitialAd");
        // Two clicks give one ON_REWARD: every click is reported, but only the first one pays.
        ad.mListener.onAdClicked(ad);
        ad.mListener.onAdClicked(ad);
        ad.mListener.onAdVideoComplete(ad);
        ad.mListener.onAdClosed(ad);
        idle(500);
        assertCallbacks("INTERSTITIAL REQUEST_AD 0", "INTERSTITIAL READY_AD 0", "INTERSTITIAL SHOW_AD 0",
                "INTERSTITIAL CLICK_AD 0", "INTERSTITIAL ON_REWARD 0", "INTERSTITIAL CLICK_AD 0",
                "INTERSTITIAL PLAY_FINISH 0", "INTERSTITIAL CLOSE_AD 0");
    }

    @Test
    public void interstitialClosedWithoutAClickFailsTheRewardThenCachesAgain() throws Exception {
        MiInterstitialAd interstitial = new MiInterstitialAd(activity, "interstitial-1");
        interstitial.setParams("double", true);
        interstitial.loadAd();
        idle(0);
        // With the reward flag on and no click yet, showing the ad toasts that a click is needed.
        assertEquals("点击广告才能获得奖励！", ShadowToast.getTextOfLatestToast());
        MMFullScreenInterstitialAd ad = field(interstitial, "mInterstitialAd");
        ad.mListener.onAdClosed(ad);

        // At 499 ms there are four callbacks: REQUEST, READY, SHOW and CLOSE. ON_REWARD_FAILED is
        // due 500 ms after the close, so the next 1 ms adds it.
        idle(499);
        assertEquals(4, ChannelCallbackHelper.getInstance().mCallbacks.size());
        idle(1);
        assertCallbacks("INTERSTITIAL REQUEST_AD 0", "INTERSTITIAL READY_AD 0", "INTERSTITIAL SHOW_AD 0",
                "INTERSTITIAL CLOSE_AD 0", "INTERSTITIAL ON_REWARD_FAILED 0");
        // A further 1500 ms, 2000 ms after the close, is enough for the next ad to be cached.
        idle(1500);
        assertTrue(interstitial.hasInterstitialAd());
    }

    @Test
    public void nativeShowsInThePaddedContainerAndHidingClosesAndCachesTheNext() throws Exception {
        MiNativeAd nativeAd = new MiNativeAd(activity, "native-1");
        nativeAd.setParams("settle", false);
        nativeAd.show(container);
        idle(0);

        assertEquals(1, container.getChildCount());
        // The container is padded by 50 on its left and bottom around the native view.
        assertEquals(50, container.getPaddingLeft());
        assertEquals(50, container.getPaddingBottom());
        assertCallbacks("NATIVE REQUEST_AD 0", "NATIVE READY_AD 0", "NATIVE SHOW_AD 0");

        // Hiding empties and hides the container at once. CLOSE_AD is recorded, and a new REQUEST
        // and READY follow within 2000 ms.
        nativeAd.hideNativeAd();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        idle(2000);
        assertCallbacks("NATIVE REQUEST_AD 0", "NATIVE READY_AD 0", "NATIVE SHOW_AD 0", "NATIVE CLOSE_AD 0",
                "NATIVE REQUEST_AD 0", "NATIVE READY_AD 0");
        assertTrue(nativeAd.hasNativeAd());
    }

    @Test
    public void aCachePollWhileAShowLoadsKeepsTheShowAndAsksNoSecondAd() {
        MiInterstitialAd interstitial = new MiInterstitialAd(activity, "interstitial-1");
        interstitial.loadAd();
        // This cache poll runs while the show from the line above is still loading. The expected
        // list has one request per wrapper, so the poll neither drops the show nor asks for a
        // second ad.
        interstitial.loadAd(true);
        idle(0);
        MiNativeAd nativeAd = new MiNativeAd(activity, "native-1");
        nativeAd.show(container);
        nativeAd.loadAd(true);
        idle(0);
        MiVideoAd video = new MiVideoAd(activity, "video-1");
        video.loadAd();
        // While the show's ad is still loading, hasVideoAd answers false, and the query starts no
        // extra request.
        assertFalse(video.hasVideoAd(null));
        idle(0);
        assertCallbacks("INTERSTITIAL REQUEST_AD 0", "INTERSTITIAL READY_AD 0", "INTERSTITIAL SHOW_AD 0",
                "NATIVE REQUEST_AD 0", "NATIVE READY_AD 0", "NATIVE SHOW_AD 0",
                "VIDEO REQUEST_AD 0", "VIDEO READY_AD 0", "VIDEO SHOW_AD 0");
    }

    @Test
    public void splashShowsThenClosesWhenDismissed() throws Exception {
        // The constructor starts the request, and the show reports the channel XIAOMI_AD to the
        // listener.
        MiSplashAd splash = new MiSplashAd(activity, container, "splash-1", "launch", splashListener());
        idle(0);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("show XIAOMI_AD"), splashEvents);

        MMAdSplash ad = field(splash, "mAdSplash");
        ad.mListener.onAdDismissed();
        assertEquals(Arrays.asList("show XIAOMI_AD", "close"), splashEvents);
        // Splash records no READY_AD between request and show, unlike the other wrappers.
        assertCallbacks("SPLASH REQUEST_AD 0", "SPLASH SHOW_AD 0", "SPLASH CLOSE_AD 0");
    }

    @Test
    public void splashFailsWhenTheSdkIsNotReadyOrAnswersAnError() throws Exception {
        MiAdProxyApplication.sInit = false;
        new MiSplashAd(activity, container, "splash-1", "launch", splashListener());
        // With sInit false, the failure comes 500 ms after construction: nothing at 499 ms, the
        // message at 500 ms.
        idle(499);
        assertTrue(splashEvents.isEmpty());
        idle(1);
        assertEquals(Arrays.asList("failed MimoSdk no init or isSdkReady false"), splashEvents);
        // sInit must be true again for the second splash to request an ad.
        MiAdProxyApplication.sInit = true;

        splashEvents.clear();
        MiSplashAd splash = new MiSplashAd(activity, container, "splash-1", "launch", splashListener());
        MMAdSplash ad = field(splash, "mAdSplash");
        // An SDK error passes its message to the listener and records ERROR_AD. The earlier
        // not-ready failure recorded no callback, as the final list shows.
        ad.mListener.onError(new MMAdError(-100, "no fill"));
        assertEquals(Arrays.asList("failed no fill"), splashEvents);
        assertCallbacks("SPLASH REQUEST_AD 0", "SPLASH ERROR_AD 0");
    }

    @Test
    public void videoRewardsItsEndOnceAndHintsTheReward() throws Exception {
        MiVideoAd video = new MiVideoAd(activity, "video-1");
        video.setParams("revive", true);
        assertFalse(video.hasVideoAd("revive"));
        idle(0);
        assertTrue(video.hasVideoAd("revive"));

        video.loadAd();
        // Showing with the reward flag on toasts that watching the whole video earns the reward.
        assertEquals("观看完整视频获得奖励！", ShadowToast.getTextOfLatestToast());
        MMRewardVideoAd ad = field(video, "mRewardVideoAd");
        // Completion before the close gives PLAY_FINISH, then ON_REWARD. The close is followed by
        // a new request and ready within 500 ms.
        ad.mListener.onAdVideoComplete(ad);
        ad.mListener.onAdClosed(ad);
        idle(500);
        assertCallbacks("VIDEO REQUEST_AD 0", "VIDEO READY_AD 0", "VIDEO SHOW_AD 0", "VIDEO PLAY_FINISH 0",
                "VIDEO ON_REWARD 0", "VIDEO CLOSE_AD 0", "VIDEO REQUEST_AD 0", "VIDEO READY_AD 0");
    }

    @Test
    public void videoClosedBeforeItsEndFailsTheRewardAndASkipIsAVideoError() throws Exception {
        MiVideoAd video = new MiVideoAd(activity, "video-1");
        video.setParams("revive", true);
        video.loadAd();
        idle(0);
        MMRewardVideoAd ad = field(video, "mRewardVideoAd");
        // A skip is reported as ERROR_AD with code 1602. Closing without completion then gives
        // ON_REWARD_FAILED after CLOSE_AD.
        ad.mListener.onAdVideoSkipped(ad);
        ad.mListener.onAdClosed(ad);
        idle(500);
        assertCallbacks("VIDEO REQUEST_AD 0", "VIDEO READY_AD 0", "VIDEO SHOW_AD 0", "VIDEO ERROR_AD 1602",
                "VIDEO CLOSE_AD 0", "VIDEO ON_REWARD_FAILED 0", "VIDEO REQUEST_AD 0", "VIDEO READY_AD 0");
    }

    private ISplashAdListener splashListener() {
        // Records each splash event as text so that both order and content can be compared.
        return new ISplashAdListener() {
            @Override
            public void onAdShow(AdChannel adChannel) {
                splashEvents.add("show " + adChannel);
            }

            @Override
            public void onAdClose() {
                splashEvents.add("close");
            }

            @Override
            public void onAdClick() {
                splashEvents.add("click");
            }

            @Override
            public void onAdFailed(String msg) {
                splashEvents.add("failed " + msg);
            }
        };
    }

    /** Runs the main looper, its clock moved on by the given time. */
    private static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The callbacks the ad SDK core received so far, each as "adType callbackType code". */
    private static void assertCallbacks(String... expected) {
        // Each recorded line is cut to its first three words; anything after them is ignored.
        List<String> got = new ArrayList<>();
        for (String line : ChannelCallbackHelper.getInstance().mCallbacks) {
            String[] words = line.split(" ");
            got.add(words[0] + " " + words[1] + " " + words[2]);
        }
        assertEquals(Arrays.asList(expected), got);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // Looks only at fields declared on the object's own class, not its superclasses; here it
        // reaches the SDK ad objects the wrappers hold.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
