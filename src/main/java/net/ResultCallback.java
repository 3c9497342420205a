/*
 * Gets either an error code with a message, or a result.
 */
package net;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {

    void onFail(int errorCode, String errorMessage);

    void onSuccess(T result);
}
