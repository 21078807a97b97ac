/*
 * A function that derives a value of type T from a transaction state.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.http.TransactionState;

@FunctionalInterface
public interface RequestMapper<T> {
    T apply(TransactionState aTrans);
}
