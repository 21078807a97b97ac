package com.solsavo.repeat;

import com.xk72.proxy.http.HttpRemoteConnection;

import lombok.Generated;

/**
 * Pairs a leased HTTP/1.x connection with the pool it came from so callers
 * can release it back to that pool.
 */
public final class ConnectionLease
{
    private HttpRemoteConnection connection;
    private ConnectionPool pool;

    public ConnectionLease(ConnectionPool pool, HttpRemoteConnection connection)
    {
        this.pool = pool;
        this.connection = connection;
    }

    @Generated
    public final HttpRemoteConnection getConnection()
    {
        return connection;
    }

    @Generated
    public final ConnectionPool getPool()
    {
        return pool;
    }
}
