/*
 * Implements the ad API as a process-wide singleton. init stores the application and key, works
 * out the channel package and starts remote verification off the caller's thread. Only a
 * successful verification marks the instance initialised and registers the broadcast receivers,
 * once. Each show call then checks that an activity can handle the ad action and stores the
 * listener in CallbackRegistry. Finally it starts the ad activity from the application context,
 * and later events come back through broadcasts.
 */
package impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ad.api.AdApi;
import ad.api.AdCallback;
import ad.api.InitCallback;
import callback.CallbackRegistry;
import log.Logger;
import net.Response;
import net.ResultCallback;
import util.BusinessUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h4>广告产品接口实现</h4>
 */

public final class AdApiImpl implements AdApi {

    /**
     * 已初始化标识
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 已注册回调标识
     */
    private final AtomicBoolean callbacksRegistered = new AtomicBoolean(false);

    /**
     * app 注册的 application
     */
    private Application app;
    /**
     * Access key from init; it is sent with every ad intent as "mpg_cm_key".
     */
    private String appKey;
    /**
     * Package prefix taken from ChannelPath; empty when the host is not sandboxed, and then every
     * action built from it is empty too.
     */
    private String channelPackage;

    private AdApiImpl() {

    }

    /**
     * The holder class defers creation to the first getInstance call, and class initialisation
     * keeps it to exactly one instance.
     */
    private static class AdApiHolder {
        private static final AdApi instance = new AdApiImpl();
    }

    public static AdApi getInstance() {
        return AdApiHolder.instance;
    }

    /**
     * Reports 10004 "params invalid" both for null input and for a launch that throws, such as
     * when no activity matches.
     */
    private void startAdActivity(Context context, AdCallback listener, Intent intent) {
        Logger.getInstance().log("MetaAdApiImpl", "startAdActivityByAction.context: ", context);
        if (context == null || intent == null) {
            if (listener != null) listener.onShowFail(10004, "params invalid");
            return;
        }
        // If the launch fails, the listener already stored in CallbackRegistry stays there until a
        // later fail or close broadcast or the next show call.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().log("MetaAdApiImpl", "startAdActivityByAction.startActivity.ErrorInfo: ", e.getMessage());
            if (listener != null) listener.onShowFail(10004, "params invalid");
        }
    }

    /**
     * The initialisation check runs first, so a null context after a failed init reports 20003
     * rather than 10004.
     */
    private boolean checkReady(Context context, AdCallback listener) {
        if (!initialized.get()) {
            if (listener != null) {
                listener.onShowFail(20003, "uninitialized verification");
            }
            return false;
        }


        if (context == null) {
            if (listener != null) {
                listener.onShowFail(10004, "params invalid");
            }
            return false;
        }

        return true;
    }

    /**
     * Must run after app is set, because ChannelPath reads the application's cache directory.
     */
    private void loadChannel() {
        ChannelPath.init(app);
        channelPackage = ChannelPath.getChannelPackage();
    }

    private void registerCallbacks() {
        // compareAndSet lets only the first successful verification register the receivers, even
        // if init succeeds again later.
        if (callbacksRegistered.compareAndSet(false, true)) CallbackRegistry.registerAll(this.app);
    }

    @Override
    public void showInterstitialAd(final int pos, AdCallback listener) {
        Logger.getInstance().log("MetaAdApiImpl", String.format(Locale.getDefault(), "showInterstitialAd: pos:%1d", pos));

        // Feature support is checked before checkReady. Before init, app is null,
        // isSupportAdAction returns false, and the caller sees 30007 instead of 20003.
        if (!this.isFeatureSupported(3)) {
            if (listener != null) {
                listener.onShowFail(30007, "version not support");
            }
            return;
        }

        if (!checkReady(this.app, listener)) return;

        Intent intent = new Intent();

        // These three extras identify the host app, its key and the placement to whichever app
        // handles the action.
        intent.putExtra("mpg_cm_pkg", app.getPackageName());
        intent.putExtra("mpg_cm_key", appKey);
        intent.putExtra("mpg_cm_pos", pos);

        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(BusinessUtil.concatNonEmpty(this.channelPackage, ".interstitial.ad"));
        // The listener is stored before the launch, so broadcasts sent during startup still find
        // it.
        CallbackRegistry.setInterstitialListener(listener);
        startAdActivity(this.app, listener, intent);
    }

    @Override
    public void showVideoAd(final int pos, final AdCallback.VideoAdCallback listener) {
        Logger.getInstance().log("MetaAdApiImpl", String.format(Locale.getDefault(), "showVideoAd: pos:%1d", pos));

        if (!this.isFeatureSupported(1)) {
            if (listener != null) {
                listener.onShowFail(30007, "version not support");
            }
            return;
        }

        if (!checkReady(this.app, listener)) return;

        Intent intent = new Intent();

        intent.putExtra("mpg_cm_pkg", app.getPackageName());
        intent.putExtra("mpg_cm_key", appKey);
        intent.putExtra("mpg_cm_pos", pos);

        // The real request travels inside a wrapper intent as EXTRA_INTENT, and the wrapper's
        // action picks the handling activity.
        Intent wrapper = new Intent();
        wrapper.putExtra(Intent.EXTRA_INTENT, intent);
        wrapper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Prefers the channel-specific wrapper, then the fixed fallback action. If neither
        // resolves, the action is empty and the call fails with 30007.
        String action = BusinessUtil.concatNonEmpty(this.channelPackage, ".mpg.cm.wrapper");

        if (!BusinessUtil.isSupportAdAction(action, app)) {
            if (BusinessUtil.isSupportAdAction("com.meta.mpg.cm.wrapper", app)) {
                action = "com.meta.mpg.cm.wrapper";
            } else {
                action = "";
            }
        }

        // isFeatureSupported(1) has just found one of the two actions, so this branch is reached
        // only if resolution changes in between.
        if (TextUtils.isEmpty(action)) {
            if (listener != null) {
                listener.onShowFail(30007, "version not support");
            }
            return;
        }

        wrapper.setAction(action);
        CallbackRegistry.setVideoListener(listener);
        startAdActivity(this.app, listener, wrapper);
    }

    @Override
    public void init(Application application, String MPGCMAPPCallbackKey, final InitCallback callback) {
        // A null application or an empty key fails at once with 10004, and the earlier state is
        // left untouched.
        if (application == null || TextUtils.isEmpty(MPGCMAPPCallbackKey)) {
            if (callback != null) {
                callback.onFail(10004, "params invalid");
            }
            return;
        }
        // The app and key are stored before verification finishes, so isFeatureSupported can
        // already resolve actions while init is pending.
        this.app = application;
        this.appKey = MPGCMAPPCallbackKey;

        loadChannel();

        // Verification runs on ThreadPool, and its outcome alone decides the initialized flag,
        // including clearing it on a repeat init that fails.
        RemoteVerifier.verify(application.getPackageName(), MPGCMAPPCallbackKey, new ResultCallback<Response<Object>>() {

            @Override
            public void onFail(int errorCode, String errorMessage) {
                AdApiImpl.this.initialized.set(false);
                Logger.getInstance().log("MetaAdApiImpl", "init-->onFail");
                if (callback != null) {
                    // Error 1000 reads as "network error" and any other code as "verification
                    // failed"; both reach the caller as 10001.
                    String message = errorCode == 1000 ? "network error" : "verification failed";
                    callback.onFail(10001, message);
                }
            }

            @Override
            public void onSuccess(Response<Object> result) {
                AdApiImpl.this.initialized.set(true);
                Logger.getInstance().log("MetaAdApiImpl", "init-->onSuccess");
                // Receivers are registered only after verification succeeds, so no ad events are
                // received before then.
                AdApiImpl.this.registerCallbacks();
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /**
     * Feature 1 is accepted when either wrapper action resolves to an activity, and feature 3 only
     * when the channel-specific interstitial action does. Any other id returns false.
     */
    @SuppressWarnings("unused")
    public boolean isFeatureSupported(int featureId) {

        String action;

        // 1：激励广告；3：插页广告
        switch (featureId) {
            case 1:
                action = BusinessUtil.concatNonEmpty(this.channelPackage, ".mpg.cm.wrapper");
                // When not sandboxed, action is empty, so support depends only on the fixed
                // fallback action.
                return (BusinessUtil.isSupportAdAction("com.meta.mpg.cm.wrapper", this.app) || BusinessUtil.isSupportAdAction(action, this.app));

            case 3:
                action = BusinessUtil.concatNonEmpty(this.channelPackage, ".interstitial.ad");
                // When not sandboxed, the empty channel prefix makes action empty, so this returns
                // false.
                return BusinessUtil.isSupportAdAction(action, this.app);
            default:
                return false;

        }
    }
}
