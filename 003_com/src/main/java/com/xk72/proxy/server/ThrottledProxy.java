/*
 * Proxy base whose direct connections may be throttled. connectDirect asks the subclass's
 * shouldThrottle, then builds either a ThrottledSocket or a plain FallbackBindSocket. Every
 * ThrottledSocket receives the same delay policy and the same download and upload scope entries.
 * setThrottle configures these shared objects, setThrottlingEnabled switches them, and release
 * resets both entries.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.FallbackBindSocket;
import com.xk72.proxy.scope.ScopeEntry;
import com.xk72.proxy.scope.ScopeSettings;
import com.xk72.throttle.ThrottleSettings;
import com.xk72.throttle.ThrottledSocket;
import com.xk72.throttle.DelayPolicy;
import com.xk72.throttle.impl.SimpleDelayPolicy;

import java.io.IOException;
import java.net.InetAddress;

public abstract class ThrottledProxy extends AbstractProxy implements ScopeSettings {

    private final DelayPolicy throttle;
    private final ScopeEntry downloadThrottle;
    private final ScopeEntry uploadThrottle;

    private boolean throttling;

    public ThrottledProxy() {
        throttle = new SimpleDelayPolicy();
        downloadThrottle = new ScopeEntry();
        uploadThrottle = new ScopeEntry();
    }

    @Override
    public final void release() {
        super.release();
        downloadThrottle.reset();
        uploadThrottle.reset();
    }

    protected abstract boolean shouldThrottle(String originHost, InetAddress originIp, String remoteHost, int remotePort);

    @Override
    public FallbackBindSocket connectDirect(final String src, final InetAddress srcIp, final String remoteHost, final int remotePort) throws IOException {
        // Upstream connections arrive through connectUpstream, so shouldThrottle then sees the
        // protocol as originHost, the proxy's resolved address as srcIp, and the proxy's host and
        // port as the remote target.
        return createConnection(srcIp, remotePort, shouldThrottle(src, srcIp, remoteHost, remotePort));
    }

    /**
     * Both branches connect to remoteIp at remotePort; the flag only chooses the socket type.
     */
    protected final FallbackBindSocket createConnection(final InetAddress remoteIp, final int remotePort, final boolean throttle) throws IOException {
        final FallbackBindSocket s;
        if (throttle) {
            s = new ThrottledSocket(
                    remoteIp, remotePort,
                    this.throttle,
                    downloadThrottle, uploadThrottle);
        } else {
            s = new FallbackBindSocket(remoteIp, remotePort);
        }
        return s;
    }

    @Override
    public final void setThrottlingEnabled(final boolean b) {
        this.throttling = b;
        throttle.setPaused(b);
        downloadThrottle.setEnabled(b);
        uploadThrottle.setEnabled(b);
    }

    @Override
    public final void setThrottle(final ThrottleSettings s) {
        throttle.setLimit(s.getLossPercent());
        downloadThrottle.setSettings(s.asUpload());
        uploadThrottle.setSettings(s.asDownload());
    }
}
