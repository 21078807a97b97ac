/*
 * wsZM socket whose streams are built on first request and then cached. Output passes through
 * ThrottledOutputStream, then LatencyOutputStream with the Okdi limiter. Input passes through
 * ThrottledInputStream, then ZgzG, then jrbQ. Separate TNwz throttles pace each direction.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public final class ThrottledSocket extends com.xk72.proxy.wsZM {

    private final Okdi limiter;
    private final TNwz inputThrottle;
    private final TNwz outputThrottle;
    private ThrottledOutputStream throttledOut;
    private ThrottledInputStream throttledIn;
    private jrbQ latencyIn;

    public ThrottledSocket(InetAddress inetaddress, int i, Okdi limiter, TNwz itn, TNwz otn)
            throws IOException {
        super(inetaddress, i);
        this.limiter = limiter;
        this.inputThrottle = itn;
        this.outputThrottle = otn;
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        if (throttledOut == null) {
            throttledOut = new ThrottledOutputStream(new LatencyOutputStream(limiter, super.getOutputStream()), outputThrottle);
        }
        return throttledOut;
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        if (throttledIn == null) {
            // latencyIn is set before throttledIn, so isIdle can use latencyIn whenever
            // throttledIn exists.
            latencyIn = new jrbQ(limiter, super.getInputStream());
            throttledIn = new ThrottledInputStream(new com.xk72.PInD.ZgzG(latencyIn), inputThrottle);
        }
        return throttledIn;
    }

    public final boolean isIdle() {
        // A socket whose input stream was never requested counts as idle.
        if ((throttledIn == null) || (latencyIn.MOZI())) {
            return true;
        } else {
            return false;
        }
    }

}
