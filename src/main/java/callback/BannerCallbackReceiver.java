/*
 * Receives ad event broadcasts for this host package and forwards each one to a single stored
 * AdCallback. There is one instance per process, and register must be called with a context before
 * any broadcast can arrive. Each value of the "callback_event" extra maps to one listener method.
 * A fail or close event ends the cycle by dropping the listener, so later events are still logged
 * but no longer delivered.
 */
package callback;

import ad.api.AdCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import log.Logger;

final class BannerCallbackReceiver extends BroadcastReceiver {

    private AdCallback listener;

    private BannerCallbackReceiver() {
    }

    /**
     * With host package "a.b" the action is "a.b.mpg.banner.callback", so each host app hears only
     * broadcasts aimed at its own package.
     */
    private IntentFilter buildFilter(String packageName) {
        return new IntentFilter(String.format("%s.mpg.banner.callback", packageName));
    }

    /**
     * The holder idiom creates the instance when getInstance first touches this class, and class
     * initialisation keeps that creation to exactly one.
     */
    private static class BannerHolder {
        private static final BannerCallbackReceiver instance = new BannerCallbackReceiver();
    }

    public static BannerCallbackReceiver getInstance() {
        return BannerHolder.instance;
    }

    private void clearListener() {
        listener = null;
    }

    public void register(Context context) {
        if (context == null) return;
        //回调由设备上的广告应用发出，须对其导出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, buildFilter(context.getPackageName()), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, buildFilter(context.getPackageName()));
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and matches no case, so the broadcast is ignored, as are
        // codes 2 and 4 here.
        switch (intent.getIntExtra("callback_event", 0)) {

            case 1:
                Logger.getInstance().log("BannerAdCallbackReceiver", "onShow");
                if (listener != null) listener.onShow();
                break;

            case 3:
                String errorMsg = intent.getStringExtra("callback_extra");
                Logger.getInstance().log("BannerAdCallbackReceiver", String.format("onShowFail %1s", errorMsg));
                // Every display failure reaches the listener as code 30008, with the broadcast's
                // callback_extra text as the message, which may be null.
                if (listener != null) listener.onShowFail(30008, errorMsg);
                clearListener();
                break;

            case 5:
                Logger.getInstance().log("BannerAdCallbackReceiver", "onAdClose");
                if (listener != null) listener.onAdClose();
                clearListener();
                break;

            case 6:
                Logger.getInstance().log("BannerAdCallbackReceiver", "onAdClick");
                if (listener != null) listener.onAdClick();
                break;
        }
    }
}
