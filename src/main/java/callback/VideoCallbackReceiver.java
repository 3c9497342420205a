/*
 * Receives rewarded-video event broadcasts for this host package and routes them to the stored
 * VideoAdCallback. It handles the four codes shared with the other receivers, plus skip (2) and
 * reward (4). A close event carries a reward flag in "callback_extra". Fail and close both drop
 * the listener, which ends one ad's cycle. The next show call must set a new listener through
 * setListener before its broadcasts can be delivered.
 */
package callback;

import ad.api.AdCallback.VideoAdCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import log.Logger;

final class VideoCallbackReceiver extends BroadcastReceiver {

    private VideoAdCallback listener;

    private VideoCallbackReceiver() {
    }


    private IntentFilter buildFilter(String packageName) {
        // Unlike the other receivers, this one uses the ".mpg.cm.callback" suffix; for package
        // "a.b" that gives "a.b.mpg.cm.callback".
        return new IntentFilter(String.format("%s.mpg.cm.callback", packageName));
    }

    private static class VideoHolder {
        private static final VideoCallbackReceiver instance = new VideoCallbackReceiver();
    }

    public static VideoCallbackReceiver getInstance() {
        return VideoHolder.instance;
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

    /**
     * Replaces whatever listener a previous video left behind, if it never received a fail or
     * close.
     */
    void setListener(VideoAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "callback_event" defaults to 0, which no case handles.
        switch (intent.getIntExtra("callback_event", 0)) {
            case 1:
                Logger.getInstance().log("VideoAdCallbackReceiver", "onShow");
                if (listener != null) listener.onShow();
                break;

            case 3:
                String errorMsg = intent.getStringExtra("callback_extra");
                Logger.getInstance().log("VideoAdCallbackReceiver", String.format("onShowFail %1s", errorMsg));
                if (listener != null) listener.onShowFail(30008, errorMsg);
                clearListener();
                break;

            case 5:
                Logger.getInstance().log("VideoAdCallbackReceiver", "onAdClose");
                if (listener != null) {
                    String extra = intent.getStringExtra("callback_extra");
                    // Only the exact text "true" grants the reward; null or any other value passes
                    // false.
                    listener.onCloseWithReward("true".equals(extra));//是否发放奖励
                    // onCloseWithReward always runs before onAdClose, so a listener can record the
                    // reward before tearing down its close handling.
                    listener.onAdClose();
                }
                // The listener is cleared even when it was null, so the close leaves the receiver
                // empty either way.
                clearListener();
                break;

            case 6:
                Logger.getInstance().log("VideoAdCallbackReceiver", "onAdClick");
                if (listener != null) listener.onAdClick();
                break;

            // Skip and reward, like show and click, keep the listener, because a close is still
            // expected afterwards.
            case 2:
                Logger.getInstance().log("VideoAdCallbackReceiver", "onAdClickSkip");
                if (listener != null) listener.onAdSkip();
                break;

            case 4:
                Logger.getInstance().log("VideoAdCallbackReceiver", "onAdReward");
                if (listener != null) listener.onAdReward();
                break;

        }
    }
}
