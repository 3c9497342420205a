/*
 * Checks AdApiImpl's init, ad display and feature checks, plus ChannelPath, under Robolectric. A
 * channel sandbox is simulated by an Application whose cache directory lies under another
 * package's virtual data path. An ad app is simulated by a package manager entry that resolves a
 * given action to com.channel. Init outcomes and listener failures are recorded as "code message"
 * strings, so each case needs only one equality check.
 */
package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import ad.api.AdCallback;
import ad.api.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdApiImplTest {

    /**
     * The host package com.channel comes first in the path, and the game's own data sits below its
     * virtual directory.
     */
    private static final String SANDBOX_CACHE = "/data/user/0/com.channel/virtual/data/user/0/com.game/cache";

    private final List<String> events = new ArrayList<>();

    private final AdCallback.VideoAdCallback listener = new AdCallback.VideoAdCallback() {
        public void onShowFail(int errorCode, String errorMsg) {
            events.add(errorCode + " " + errorMsg);
        }

        public void onShow() {
            events.add("show");
        }

        public void onAdClick() {
        }

        public void onAdClose() {
        }

        public void onCloseWithReward(Boolean reward) {
        }

        public void onAdSkip() {
        }

        public void onAdReward() {
        }
    };

    /** 缓存目录为给定路径的 application */
    private static Application appWithCache(final String cacheDir) {
        // The anonymous subclass overrides only getCacheDir. Attaching the Robolectric application
        // as base context in the instance initializer gives every other call a working context.
        return new Application() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }

            @Override
            public File getCacheDir() {
                return new File(cacheDir);
            }
        };
    }

    /** 安装一个响应 action 的广告应用 */
    private static void installAdApp(String action) {
        // The entry is registered on the shared Robolectric application's package manager, so
        // contexts built by appWithCache on top of it see it too.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.channel";
        info.activityInfo.name = "AdActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    private static String[] init(Application application, String key) throws InterruptedException {
        // init may answer on another thread. The one-element array carries the outcome out of the
        // callback, and the latch makes the test wait for it. The 60-second limit fails the test
        // instead of letting it hang.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        AdApiImpl.getInstance().init(application, key, new InitCallback() {
            public void onSuccess() {
                result[0] = "success";
                done.countDown();
            }

            public void onFail(int errorCode, String errorMsg) {
                result[0] = errorCode + " " + errorMsg;
                done.countDown();
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void initChecksParamsThenFailsVerificationOnNetworkError() throws InterruptedException {
        // A null application or an empty key is expected to fail with 10004. A valid pair is
        // expected to end in 10001, since no verification server answers in the test.
        assertEquals("10004 params invalid", init(null, "key")[0]);
        assertEquals("10004 params invalid", init(RuntimeEnvironment.getApplication(), "")[0]);
        assertEquals("10001 network error", init(RuntimeEnvironment.getApplication(), "key")[0]);
    }

    @Test
    public void videoAdWithoutAdAppIsNotSupported() {
        // A null init callback is expected to be accepted. The failure must be reported
        // synchronously, because events is checked right after the call.
        AdApiImpl.getInstance().init(RuntimeEnvironment.getApplication(), "key", null);
        AdApiImpl.getInstance().showVideoAd(1, listener);
        assertEquals(List.of("30007 version not support"), events);
    }

    @Test
    public void videoAdInChannelSandboxNeedsVerification() {
        // Even with the video action installed and a sandboxed cache path, the ad is expected to
        // fail because verification has not completed.
        installAdApp("com.channel.mpg.cm.wrapper");
        AdApiImpl.getInstance().init(appWithCache(SANDBOX_CACHE), "key", null);
        AdApiImpl.getInstance().showVideoAd(1, listener);
        assertEquals(List.of("20003 uninitialized verification"), events);
    }

    @Test
    public void interstitialAdOutsideSandboxIsNotSupported() {
        // The interstitial action alone is expected not to be enough when the plain Robolectric
        // application has no sandbox path.
        installAdApp("com.channel.interstitial.ad");
        AdApiImpl.getInstance().init(RuntimeEnvironment.getApplication(), "key", null);
        AdApiImpl.getInstance().showInterstitialAd(2, listener);
        assertEquals(List.of("30007 version not support"), events);
    }

    @Test
    public void featureSupportFollowsTheChannelsAdActions() {
        AdApiImpl api = (AdApiImpl) AdApiImpl.getInstance();
        api.init(appWithCache(SANDBOX_CACHE), "key", null);
        // With no action installed, both features are expected to be off. After both actions are
        // installed, 1 and 3 are expected to be on while 2 stays off.
        assertFalse(api.isFeatureSupported(1));
        assertFalse(api.isFeatureSupported(3));

        installAdApp("com.channel.mpg.cm.wrapper");
        installAdApp("com.channel.interstitial.ad");
        assertTrue(api.isFeatureSupported(1));
        assertTrue(api.isFeatureSupported(3));
        assertFalse(api.isFeatureSupported(2));
    }

    @Test
    public void channelIsTheSandboxHostPackage() {
        // The channel is expected to be the package that begins the path before /virtual/, whether
        // the path starts /data/user/0/ or /data/data/. A path with no virtual segment is expected
        // to be not sandboxed and to give an empty channel package.
        ChannelPath.init(appWithCache(SANDBOX_CACHE));
        assertTrue(ChannelPath.isSandboxed());
        assertEquals("com.channel", ChannelPath.getChannelPackage());

        ChannelPath.init(appWithCache("/data/data/com.other/virtual/data/user/0/com.game/cache"));
        assertEquals("com.other", ChannelPath.getChannelPackage());

        ChannelPath.init(appWithCache("/data/user/0/com.game/cache"));
        assertFalse(ChannelPath.isSandboxed());
        assertEquals("", ChannelPath.getChannelPackage());
    }
}
