package com.solsavo.repeat;

import com.xk72.proxy.http.RemoteConnection;

import lombok.Getter;

/**
 * Pairs a remote connection with a connection pool.
 */
@Getter public final class ExchangePair {

    /**
     * The pool given to the constructor; it is paired with the connection acquired from it.
     */
    private ConnectionPool peer;
    private RemoteConnection connection;

    public ExchangePair(ConnectionPool pool, RemoteConnection connection) {
        this.peer = pool;
        this.connection = connection;
    }

}
