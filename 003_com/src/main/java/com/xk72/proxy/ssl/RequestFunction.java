/*
 * Callback that runs one request step for a connection context and returns its result.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.http.ConnectionContext;

@FunctionalInterface
public interface RequestFunction<T> {

    public abstract T apply(ConnectionContext connectionContext);

}
