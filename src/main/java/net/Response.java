/*
 * Holds one parsed server reply, with data typed by the caller.
 */
package net;

/**
 * 服务端应答：{"code": …, "message": …, "data": …}
 */
public final class Response<T> {

    public final int code;
    public final String message;
    public final T data;

    Response(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
