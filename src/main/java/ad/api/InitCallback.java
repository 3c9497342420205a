package ad.api;

/**
 * Init outcome; the tests expect exactly one of these two methods per init call.
 */
@SuppressWarnings("unused")
public interface InitCallback {

    /**
     * 初始化成功。
     */
    void onSuccess();

    /**
     * 初始化失败。
     *
     * @param errorCode 错误码。
     * @param errorMsg  错误信息。
     */
    void onFail(int errorCode, String errorMsg);
}
