// Stand-in for the NoHttp SDK (com.yolanda.nohttp): the result of a request.
package com.yolanda.nohttp;

public class Response<T> {
    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** true when the request completed with a 2xx/3xx answer. */
    public boolean isSucceed() {
        return exception == null;
    }

    /** The body; null when the request failed. */
    public T get() {
        return result;
    }
}
