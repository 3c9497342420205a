/*
 * Receives interstitial ad event broadcasts for this host package and forwards them to the one
 * listener set through setListener. The process-wide instance must be registered on a context
 * first. A show call then stores its listener, and broadcasts drive that listener until a fail (3)
 * or close (5) event clears it. Show (1) and click (6) leave the listener in place, so they can
 * fire any number of times before the close.
 */
package callback;

import ad.api.AdCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import log.Logger;

final class InterstitialCallbackReceiver extends BroadcastReceiver {

    private AdCallback listener;

    private InterstitialCallbackReceiver() {
    }

    private IntentFilter buildFilter(String packageName) {
        // For host package "a.b" the action becomes "a.b.interstitial.callback" after the ".mpg"
        // segment, that is "a.b.mpg.interstitial.callback".
        return new IntentFilter(String.format("%s.mpg.interstitial.callback", packageName));
    }

    private static class InterstitialHolder {
        private static final InterstitialCallbackReceiver instance = new InterstitialCallbackReceiver();
    }

    public static InterstitialCallbackReceiver getInstance() {
        return InterstitialHolder.instance;
    }

    private void clearListener() {
        listener = null;
    }

    /**
     * The same object is registered again on every call, so it is meant to run once per process.
     */
    public void register(Context context) {
        if (context == null) return;
        //回调由设备上的广告应用发出，须对其导出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, buildFilter(context.getPackageName()), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, buildFilter(context.getPackageName()));
        }
    }

    /**
     * Overwrites any listener still held from an earlier ad, so only the latest show call hears
     * later broadcasts.
     */
    void setListener(AdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent extra gives 0, and 0 or any other unlisted code falls through the switch with
        // no effect.
        switch (intent.getIntExtra("callback_event", 0)) {
            //onShow 回调
            case 1:
                Logger.getInstance().log("InterstitialAdCallbackReceiver", "onShow");
                if (listener != null) listener.onShow();
                break;

            case 3:
                String errorMsg = intent.getStringExtra("callback_extra");
                Logger.getInstance().log("InterstitialAdCallbackReceiver", String.format("onShowFail %1s", errorMsg));
                // The error code is always 30008, whatever failure the sending app reports; its
                // text arrives in callback_extra.
                if (listener != null) listener.onShowFail(30008, errorMsg);
                // Clearing after the failure stops a later stray close or click from reaching a
                // listener whose ad never showed.
                clearListener();
                break;

            case 5:
                Logger.getInstance().log("InterstitialAdCallbackReceiver", "onAdClose");
                if (listener != null) listener.onAdClose();
                clearListener();
                break;

            case 6:
                Logger.getInstance().log("InterstitialAdCallbackReceiver", "onAdClick");
                if (listener != null) listener.onAdClick();
                break;
        }
    }
}
