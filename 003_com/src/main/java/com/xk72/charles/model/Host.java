package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The host node of a legacy serialized session (.chls): the root of the Path nodes below it.
 */
@Deprecated
public class 
Host extends Path
{
    private static final long serialVersionUID = 3390734183502376214L;
    private String protocol;
    private String hostName;
    private int port = -1;
    private int actualPort = -1;
    /**
     * Null in sessions saved before the flag existed.
     */
    private Boolean tunnel;
    private Boolean http2;

    @Override
    public String
    toString()
    {
        return hostName + (port != -1 ? ":" + port : "");
    }

    /**
     * The URL of the host itself, which Path.toURL resolves its path against.
     */
    @Override
    public URL
    toURL() throws MalformedURLException
    {
        if (protocol == null || hostName == null)
        {
            return null;
        }
        return new URL(protocol, hostName, port, "/");
    }

    public String 
    getProtocol()
    {
        return protocol;
    }
    public void 
    setProtocol(String protocol)
    {
        this.protocol = protocol;
    }
    public String 
    getHostName()
    {
        return hostName;
    }
    public void 
    setHostName(String hostName)
    {
        this.hostName = hostName;
    }
    public int 
    getPort()
    {
        return port;
    }
    public void 
    setPort(int port)
    {
        this.port = port;
    }
    public int 
    getActualPort()
    {
        return actualPort;
    }
    public void 
    setActualPort(int actualPort)
    {
        this.actualPort = actualPort;
    }
    public Boolean 
    getTunnel()
    {
        return tunnel;
    }
    public void 
    setTunnel(Boolean tunnel)
    {
        this.tunnel = tunnel;
    }
    public Boolean 
    getHttp2()
    {
        return http2;
    }
    public void 
    setHttp2(Boolean http2)
    {
        this.http2 = http2;
    }
}
