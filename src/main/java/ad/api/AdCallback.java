package ad.api;

/**
 * Events arrive through broadcast receivers. After onShowFail or onAdClose the listener is
 * dropped, so no later event for that ad reaches it.
 */
@SuppressWarnings("unused")
public interface AdCallback {

    /**
     * 展示错误。
     *
     * @param errorCode 错误码。
     * @param errorMsg  错误信息。
     */
    void onShowFail(int errorCode, String errorMsg);

    /**
     * 广告展示成功。
     */
    void onShow();

    /**
     * 广告被点击。
     */
    void onAdClick();

    /**
     * 广告关闭。
     */
    void onAdClose();

    /**
     * 激励广告回调接口。
     */
    @SuppressWarnings("unused")
    interface VideoAdCallback extends AdCallback {
        /**
         * 激励广告关闭。
         *
         * <p>不建议使用。</p>
         *
         * @param reward 是否发放奖励。
         */
        @Deprecated
        void onCloseWithReward(Boolean reward);

        /**
         * 用户点击跳过激励广告。
         */
        void onAdSkip();

        /**
         * 触发激励奖励。
         */
        void onAdReward();
    }
}
