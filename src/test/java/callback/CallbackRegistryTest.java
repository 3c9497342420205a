/*
 * Sends broadcasts to CallbackRegistry under Robolectric and records each listener call as a
 * string in events. Each test then checks both the order and the content of the calls with one
 * assertion.
 */
package callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import ad.api.AdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackRegistryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final List<String> events = new ArrayList<>();

    private final AdCallback.VideoAdCallback listener = new AdCallback.VideoAdCallback() {
        public void onShowFail(int errorCode, String errorMsg) {
            events.add("showFail " + errorCode + " " + errorMsg);
        }

        public void onShow() {
            events.add("show");
        }

        public void onAdClick() {
            events.add("click");
        }

        public void onAdClose() {
            events.add("close");
        }

        public void onCloseWithReward(Boolean reward) {
            events.add("closeWithReward " + reward);
        }

        public void onAdSkip() {
            events.add("skip");
        }

        public void onAdReward() {
            events.add("reward");
        }
    };

    /**
     * The action is the app's package name plus a suffix. Idling the main looper delivers each
     * broadcast before the next send, which keeps events in send order.
     */
    private void send(String suffix, int event, String extra) {
        app.sendBroadcast(new Intent(app.getPackageName() + suffix)
                .putExtra("callback_event", event)
                .putExtra("callback_extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoEventsReachListenerUntilClose() {
        // A high target SDK makes registration run under that API level's receiver rules, and the
        // listener is still expected to get every event.
        app.getApplicationInfo().targetSdkVersion = 35;
        CallbackRegistry.registerAll(app);
        CallbackRegistry.setVideoListener(listener);
        // The test expects 1, 6, 2 and 4 to arrive as show, click, skip and reward. It expects 5
        // with extra "true" to give both closeWithReward true and close, and the final 1 after
        // close to add nothing.
        for (int event : new int[]{1, 6, 2, 4}) send(".mpg.cm.callback", event, null);
        send(".mpg.cm.callback", 5, "true");
        send(".mpg.cm.callback", 1, null);
        assertEquals(List.of("show", "click", "skip", "reward", "closeWithReward true", "close"), events);
    }

    @Test
    public void interstitialEventsReachListenerUntilFail() {
        CallbackRegistry.registerAll(app);
        CallbackRegistry.setInterstitialListener(listener);
        send(".mpg.interstitial.callback", 1, null);
        // An event sent on the video action is expected not to reach the interstitial listener.
        send(".mpg.cm.callback", 6, null);
        // Event 3 is expected to arrive as onShowFail with code 30008 and the extra as its
        // message. The later event 5 is expected to add nothing.
        send(".mpg.interstitial.callback", 3, "no fill");
        send(".mpg.interstitial.callback", 5, null);
        assertEquals(List.of("show", "showFail 30008 no fill"), events);
    }
}
