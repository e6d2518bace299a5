/* Stand-in for the okgo HTTP library (not served by any registry): the members this project calls, on okhttp3. */
package com.lzy.okgo.model;

/** The outcome handed to a callback: the converted body, or the exception that stopped it. */
public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    /** What went wrong (the HTTP status line for a refused request), or null. */
    public String message() {
        return exception == null ? null : exception.getMessage();
    }
}
