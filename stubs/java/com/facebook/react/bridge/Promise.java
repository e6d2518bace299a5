/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(String code, String message, Throwable e);

    void reject(Throwable e);

    void reject(String message);
}
