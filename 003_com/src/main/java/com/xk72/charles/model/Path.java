/*
 * A named segment in the tree whose parent chain leads up to a Host, from which it builds a full
 * path and a URL. getHost and getFullPathName both climb parent links until they reach a Host or
 * run out of parents, and toURL resolves the full path against the host's URL.
 */
package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;

@Deprecated
public class 
Path extends ModelNode
{
    private static final long serialVersionUID = 7188669661629736221L;

    private String pathName;
    
    @Override
    public void
    accept(ModelVisitor v)
    {
    }

    public Host 
    getHost()
    {
        Path p = this;
        while (!(p instanceof Host) && p != null)
        {
            p = (Path) p.getParent();
        }
        return (Host) p;
    }
    
    public String 
    getFullPathName()
    {
        StringBuilder sb = new StringBuilder();
        Path p = this;
        // Prepends each name and then a slash: for b under a under a host, b gives "b/", a gives
        // "a/b/", and the final slash makes "/a/b/", keeping the trailing slash.
        while (!(p instanceof Host) && p != null)
        {
            sb.insert(0, '/');
            sb.insert(0, p.getPathName());
            p = (Path) p.getParent();
        }
        sb.insert(0, '/');
        return sb.toString();
    }
    
    @Override
    public String
    toString()
    {
        return pathName;
    }

    public String 
    getPathName()
    {
        return pathName;
    }

    public void 
    setPathName(String pathName)
    {
        this.pathName = pathName;
    }

    public URL
    toURL() throws MalformedURLException
    {
        Host host = getHost();
        if (host != null)
        {
            URL base = host.toURL();
            if (base != null)
            {
                return new URL(base, getFullPathName());
            }
        }
        // Null when no Host is found above this node or the host gives no URL.
        return null;
    }

}
