package com.xk72.proxy.socks.server;

import com.xk72.proxy.server.ProtocolHandler;

import java.io.IOException;

import lombok.Generated;

public class SOCKSProxyServer extends com.xk72.proxy.ssl.server.BaseProxyServer {

    boolean relayHttpPorts;
    boolean allowStandardPorts;
    int[] extraPorts;
    int[] portRanges;

    public SOCKSProxyServer() {
        setEnabled(true);
    }

    public static void main(String[] args) throws IOException {
        int port = 1080;
        if (args.length > 0) port = Integer.parseInt(args[0]);
        new SOCKSProxyServer().start(port);
        System.out.println("Started SOCKS proxy on " + port);
    }

    @Override
    protected final ProtocolHandler createHandler() {
        return new SocksHandler(this, this);
    }

    @Generated public final void setRelayHttpPorts(boolean relayHttpPorts) {
        this.relayHttpPorts = relayHttpPorts;
    }

    @Generated public final void setAllowStandardPorts(boolean allowStandardPorts) {
        this.allowStandardPorts = allowStandardPorts;
    }

    @Generated public final void setExtraPorts(int[] extraPorts) {
        this.extraPorts = extraPorts;
    }

    @Generated public final void setPortRanges(int[] portRanges) {
        this.portRanges = portRanges;
    }
}
