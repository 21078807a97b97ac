/*
 * Holds proxy settings: routes keyed by host name, a list of location matches and an enabled flag.
 * findRoute is a plain map lookup and returns null for a host with no route.
 */
package com.xk72.proxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.xk72.common.net.LocationMatch;

import lombok.Getter;
import lombok.Setter;

public final class ProxyConfig
{
    @Setter
    private Map<String, ConnectionInfo> routes;
    
    @Getter
    @Setter
    private List<LocationMatch> entries;
    
    @Getter
    @Setter
    private boolean    enabled;
    
    public ProxyConfig ()
    {
        this.routes = new HashMap<>();
    }
    
    public final ConnectionInfo findRoute (final String host)
    {
        return this.routes.get (host);
    }
}
