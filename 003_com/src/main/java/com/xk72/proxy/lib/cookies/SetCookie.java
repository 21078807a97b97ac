/*
 * Models one Set-Cookie header: the first pair is the cookie itself, and the pairs after it are
 * its attributes. parse builds it from a header. The getters and setters edit the attribute list
 * through findByName, matching names without case. format writes the cookie pair and then the
 * attributes back into header form. Attributes keep their order, and a new one goes at the end.
 */
package com.xk72.proxy.lib.cookies;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public class SetCookie extends Cookie {
    /**
     * The pairs after the cookie's own name=value, in header order. Every attribute accessor reads
     * or edits this list in place.
     */
    private final CookieList attributes;

    public SetCookie(final String key, final String value, final CookieList attributes) {
        super(key, value);
        this.attributes = attributes;
    }

    /**
     * Each Set-Cookie header gives exactly one SetCookie, in header order. No such header gives an
     * empty list.
     */
    public static List<SetCookie> parseSetCookies(final Fields fields) {
        final List<SetCookie> list = new ArrayList<>();

        final String[] headers = fields.getFieldValues("Set-Cookie");
        if (headers != null) {
            for (final String header : headers) {
                list.add(SetCookie.parse(header));
            }
        }

        return list;
    }

    /**
     * CookieList.parse always returns at least one pair, so get(0) has something to take even for
     * an empty header. That first pair becomes the name and value and is dropped, leaving only
     * attributes. "id=7; Path=/; Secure" gives id and 7, with attributes Path=/ and Secure.
     */
    public static SetCookie parse(final String data) {
        final CookieList attributes = CookieList.parse(data);
        final CookiePair keyValue = attributes.get(0);
        attributes.remove(keyValue);
        return new SetCookie(keyValue.getName(), keyValue.getValue(), attributes);
    }

    /**
     * Builds a new list so the cookie pair comes first without touching the attribute list. The
     * pair is made from the current name and value, so changes made through the setters appear.
     */
    public static String format(final SetCookie setCookie) {
        final CookieList cookies = new CookieList();
        cookies.add(new CookiePair(setCookie.getName(), setCookie.getValue()));
        cookies.addAll(setCookie.attributes);
        return CookieList.toHeaderString(cookies);
    }

    @Override
    public String toString() {
        return format(this);
    }

    private String getAttribute(final String name) {
        if (!attributes.isEmpty()) {
            final CookiePair pair = attributes.findByName(name);
            if (pair != null) {
                return pair.getValue();
            }
        }
        return null;
    }

    /**
     * A non-null value replaces the value of the first matching pair, or appends a new pair when
     * none matches. Null removes the first match, if there is one.
     */
    private void setAttribute(final String name, final String value) {
        final CookiePair pair = attributes.findByName(name);
        if (value != null) {
            if (pair != null) {
                pair.setValue(value);
            } else {
                attributes.add(new CookiePair(name, value));
            }
        } else {
            if (pair != null) {
                attributes.remove(pair);
            }
        }
    }

    private boolean hasAttribute(final String name) {
        if (!attributes.isEmpty()) {
            final CookiePair pair = attributes.findByName(name);
            return pair != null;
        }

        return false;
    }

    /**
     * A flag is a pair with a null value, which appendTo writes as a bare name. True adds such a
     * pair or nulls out an existing one; false removes the first match.
     */
    private void setAttributeFlag(final String name, boolean isSecure) {
        final CookiePair pair = attributes.findByName(name);
        if (isSecure) {
            if (pair != null) {
                pair.setValue(null);
            } else {
                attributes.add(new CookiePair(name, null));
            }
        } else {
            if (pair != null) {
                attributes.remove(pair);
            }
        }
    }

    public final String getDomain() {
        return getAttribute("Domain");
    }

    public final void setDomain(final String domain) {
        setAttribute("Domain", domain);
    }

    public final String getPath() {
        return getAttribute("Path");
    }

    public final void setPath(final String path) {
        setAttribute("Path", path);
    }

    public final String getComment() {
        return getAttribute("Comment");
    }

    public final void setComment(final String comment) {
        setAttribute("Comment", comment);
    }

    public final String getMaxAge() {
        return getAttribute("Max-Age");
    }

    public final void setMaxAge(final String maxAgeSeconds) {
        setAttribute("Max-Age", maxAgeSeconds);
    }

    public final String getExpires() {
        return getAttribute("Expires");
    }

    public final void setExpires(final String expires) {
        setAttribute("Expires", expires);
    }

    public final boolean isSecure() {
        return hasAttribute("Secure");
    }

    public final void setSecure(final boolean secure) {
        setAttributeFlag("Secure", secure);
    }

    public final boolean isHttpOnly() {
        return hasAttribute("HttpOnly");
    }

    public final void setHttpOnly(final boolean httpOnly) {
        setAttributeFlag("HttpOnly", httpOnly);
    }

    /**
     * Returns the attributes other than the seven known ones, compared without case, or null
     * rather than an empty list when there are none. The pairs are the cookie's own objects, so
     * editing them edits the cookie.
     */
    public final CookieList getExtraAttributes() {
        CookieList extra = null;
        for (int i = 0; i < attributes.size(); i++) {
            final CookiePair pair = attributes.get(i);
            if (pair.getName().equalsIgnoreCase("Expires") ||
                    pair.getName().equalsIgnoreCase("Max-Age") ||
                    pair.getName().equalsIgnoreCase("Domain") ||
                    pair.getName().equalsIgnoreCase("Path") ||
                    pair.getName().equalsIgnoreCase("Secure") ||
                    pair.getName().equalsIgnoreCase("HttpOnly") ||
                    pair.getName().equalsIgnoreCase("Comment")) {
                continue;
            }

            if (extra == null) {
                extra = new CookieList();
            }
            extra.add(pair);
        }
        return extra;
    }
}
