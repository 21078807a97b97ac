/*
 * Callback that maps an MvgE context to a result of type T.
 */
package com.xk72.proxy.ssl;

@FunctionalInterface
public interface ResponseFunction<T> {

  T apply(com.xk72.proxy.http.MvgE context);

}
