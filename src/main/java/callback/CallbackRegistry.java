/*
 * Entry point for the shared callback receivers. registerAll puts all three receivers on the given
 * context at once, and the setters store the listener that the matching receiver will use for the
 * next ad.
 */
package callback;

import ad.api.AdCallback;
import android.content.Context;

public final class CallbackRegistry {


    /**
     * Each call registers the receivers again, so AdApiImpl guards this with a one-time flag.
     */
    public static void registerAll(Context context) {
        VideoCallbackReceiver.getInstance().register(context);
        InterstitialCallbackReceiver.getInstance().register(context);
        BannerCallbackReceiver.getInstance().register(context);
    }

    //广告回调
    public static void setVideoListener(final AdCallback.VideoAdCallback listener) {
        VideoCallbackReceiver.getInstance().setListener(listener);
    }

    public static void setInterstitialListener(final AdCallback listener) {
        InterstitialCallbackReceiver.getInstance().setListener(listener);
    }

}
