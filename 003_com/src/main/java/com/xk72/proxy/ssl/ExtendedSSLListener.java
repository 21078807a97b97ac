package com.xk72.proxy.ssl;

/**
 * A record listener that tells SSLSnooper when it has seen enough of the stream.
 */
public interface ExtendedSSLListener extends SSLRecordListener {

    boolean isSeen();
}
