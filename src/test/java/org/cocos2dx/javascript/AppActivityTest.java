/*
 * Checks that the app runs as MiAdProxyApplication with sInit already set by its onCreate.
 * Creating AppActivity must hand the activity itself to the AresAdSdk and JAlipay singletons.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zeus.sdk.MiAdProxyApplication;
import com.zeus.sdk.ad.AresAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startJoinsTheAppsClasses() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiAdProxyApplication);
        assertTrue(MiAdProxyApplication.sInit);

        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        assertSame(activity, AresAdSdk.getInstance().getContext());
        // JAlipay's context field is private, so reflection reads it.
        java.lang.reflect.Field context = JAlipay.class.getDeclaredField("context");
        context.setAccessible(true);
        assertSame(activity, context.get(JAlipay.getInstance()));
    }
}
