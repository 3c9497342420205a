package ad.api;

import android.app.Application;

/**
 * Show and init calls report failures through the supplied callback rather than throwing. A null
 * callback means those failures go unreported.
 */
@SuppressWarnings("unused")
public interface AdApi {

    /**
     * <h4>展示插页广告</h4>
     *
     * @param pos      广告位 ID。
     * @param listener 插页广告回调监听。
     */
    void showInterstitialAd(int pos, AdCallback listener);

    /**
     * <h4>展示激励广告</h4>
     *
     * @param pos      广告位 ID。
     * @param listener 激励广告回调监听。
     */
    void showVideoAd(int pos, AdCallback.VideoAdCallback listener);

    /**
     * <h4>接入初始化接口</h4>
     *
     * @param application         必传参数，传递应用级别
     * @param MPGCMAPPCallbackKey 必传参数，接入秘钥
     */
    void init(Application application, String MPGCMAPPCallbackKey, InitCallback initCallback);
}
