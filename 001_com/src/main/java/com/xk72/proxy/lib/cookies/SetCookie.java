/*
 * Models one Set-Cookie header, in which the first pair is the cookie's name and value and the
 * remaining pairs form an attribute list kept in header order. Typed getters and setters read and
 * edit that list by attribute name, case-insensitively. formatSetCookie rebuilds the header from
 * the name, the value and the current attributes, so edits made through the setters show up in
 * toString. The attribute list passed to the constructor is held by reference, not copied.
 */
package com.xk72.proxy.lib.cookies;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public class SetCookie extends Cookie {

    public static List<SetCookie> parseSetCookies(Fields f) {
        List<SetCookie> cookies = new ArrayList<SetCookie>();
        String[] headerValues = f.getFieldValues("Set-Cookie");
        if (headerValues != null)
            for (String s : headerValues)
                cookies.add(parseSetCookie(s));
        return cookies;
    }

    public static SetCookie parseSetCookie(String setCookieHeader) {
        NameValueList nvl = NameValueList.parse(setCookieHeader);
        // parse always yields at least one pair, so index 0 exists; for "id=7; Path=/" it is id=7,
        // and the list left behind holds Path=/.
        NameValuePair nvp = nvl.get(0);
        nvl.remove(nvp);
        return new SetCookie(nvp.getName(), nvp.getValue(), nvl);
    }

    public static String formatSetCookie(SetCookie cookie) {
        NameValueList nvl = new NameValueList();
        // The cookie pair is rebuilt from the getters on each call and placed first, ahead of the
        // stored attributes.
        nvl.add(new NameValuePair(cookie.getName(), cookie.getValue()));
        nvl.addAll(cookie.attributes);
        return NameValueList.toHeaderString(nvl);
    }

    private final NameValueList attributes;

    public SetCookie(String name, String value, NameValueList attributes) {
        super(name, value);
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return formatSetCookie(this);
    }

    // Returns the value of an attribute in this set-cookie
    private String getAttribute(String name) {

        if (attributes.isEmpty()) return null;

        NameValuePair nvp = attributes.getPair(name);
        return nvp != null ? nvp.getValue() : null;
    }

    // Sets the value of an attribute in this set-cookie
    private void setAttribute(String name, String value) {

        // A null value deletes the attribute, and a non-null value either overwrites the first
        // match in place or appends a new pair; so setPath("/") keeps Path at its position if it
        // is present, and setPath(null) drops it.
        NameValuePair nvp = attributes.getPair(name);

        if (value != null) {
            if (nvp != null) {
                nvp.setValue(value);
            } else {
                attributes.add(new NameValuePair(name, value));
            }
        } else {
            if (nvp != null)
                attributes.remove(nvp);
        }
    }

    // Returns true if this Set-Cookie header has an attribute whose name matches @name
    private boolean hasAttribute(String name) {

        // Only presence counts, so "Secure=false" still reports true.
        if (!attributes.isEmpty()) {
            NameValuePair nvp = attributes.getPair(name);
            if (nvp != null) return true;
        }

        return false;
    }

    // Adds or clears a flag for this Set-Cookie, or removes it when the flag is false
    private void setFlag(String name, boolean flag) {

        NameValuePair nvp = attributes.getPair(name);

        // A flag that is already there has its value nulled, so setting "Secure=1" to true leaves
        // a bare Secure.
        if (flag) {
            if (nvp != null) {
                nvp.setValue(null);
            } else {
                attributes.add(new NameValuePair(name, null));
            }
        } else if (nvp != null) {
            attributes.remove(nvp);
        }
    }

    public final String getDomain() {
        return getAttribute("Domain");
    }

    public final void setDomain(String domain) {
        setAttribute("Domain", domain);
    }

    public final String getPath() {
        return getAttribute("Path");
    }

    public final void setPath(String path) {
        setAttribute("Path", path);
    }

    public final String getComment() {
        return getAttribute("Comment");
    }

    public final void setComment(String comment) {
        setAttribute("Comment", comment);
    }

    /**
     * Max-Age is kept as raw text; no number parsing is done here.
     */
    public final String getMaxAge() {
        return getAttribute("Max-Age");
    }

    public final void setMaxAge(String maxAge) {
        setAttribute("Max-Age", maxAge);
    }

    public final String getExpires() {
        return getAttribute("Expires");
    }

    public final void setExpires(String expires) {
        setAttribute("Expires", expires);
    }

    public final boolean isSecure() {
        return hasAttribute("Secure");
    }

    public final void setSecure(boolean secure) {
        setFlag("Secure", secure);
    }

    public final boolean isHttpOnly() {
        return hasAttribute("HttpOnly");
    }

    public final void setHttpOnly(boolean httpOnly) {
        setFlag("HttpOnly", httpOnly);
    }

    /**
     * Returns null rather than an empty list when every attribute is a known one, so callers must
     * check; the returned list shares its pair objects with this cookie.
     */
    public final NameValueList getExtraAttributes() {

        NameValueList extraAttributes = null;

        for (int i = 0; i < attributes.size(); i++) {

            NameValuePair nvp = attributes.get(i);

            // Names are compared case-insensitively, so "path" and "PATH" both count as known and
            // are left out.
            if (!nvp.getName().equalsIgnoreCase("Expires")
                    && !nvp.getName().equalsIgnoreCase("Max-Age")
                    && !nvp.getName().equalsIgnoreCase("Domain")
                    && !nvp.getName().equalsIgnoreCase("Path")
                    && !nvp.getName().equalsIgnoreCase("Secure")
                    && !nvp.getName().equalsIgnoreCase("HttpOnly")
                    && !nvp.getName().equalsIgnoreCase("Comment")) {

                if (extraAttributes == null) {
                    extraAttributes = new NameValueList();
                }
                extraAttributes.add(nvp);
            }
        }

        return extraAttributes;
    }

}
