/*
 * Holds the header list of one HTTP/2 request or response, where the request or status line exists
 * only as the :method, :scheme, :authority, :path and :status pseudo-header fields. Setters write
 * or remove those fields, and getFirstLine, getDisplayString and getRequestString rebuild a line
 * from them on demand; setFirstLine is refused. Header names added through addField(String,
 * String) are lowercased. Fields marked sensitive are remembered by a key that is per-cookie for
 * Cookie. toHttpFields produces an HTTP/1.1 HttpFields with the pseudo-headers turned back into a
 * first line and Host.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * HttpFields for HTTP/2, using pseudo-header fields in place of the first line.
 */
public class Http2Fields extends HttpFields {

    private static final long serialVersionUID = 1;

    public static boolean isPseudoHeader(String fieldName) {
        // Exact, case-sensitive match on these five names only.
        return ":status".equals(fieldName) || ":method".equals(fieldName)
                || ":scheme".equals(fieldName) || ":authority".equals(fieldName)
                || ":path".equals(fieldName);
    }
    /**
     * Keys built by sensitiveKey, filled only by the three-argument addField.
     */
    protected Set<String> sensitiveFields = new HashSet<String>();

    @Getter
    @Setter
    private boolean pushPromise = false;

    /**
     * Whether getFirstLine uses the absolute request URI.
     */
    private transient boolean includeAuthority = false;

    public Http2Fields() {
        super();
    }

    @Override
    public void addField(String fieldName, String value) {
        // The three-argument addField calls super directly and so keeps the name's case.
        super.addField(fieldName.toLowerCase(), value);
    }

    @Override
    public void reset() {
        super.reset();
        sensitiveFields.clear();
        pushPromise = false;
    }

    @Override
    public Http2Fields clone() {
        // Goes through newInstance so a subclass that overrides it gets clones of its own type.
        Http2Fields f = newInstance();
        f.pushPromise = pushPromise;
        f.fieldNames = new ArrayList<String>(fieldNames);
        f.fieldValues = new ArrayList<String>(fieldValues);
        f.sensitiveFields = new HashSet<String>(sensitiveFields);
        return f;
    }

    protected Http2Fields newInstance() {
        return new Http2Fields();
    }

    public void setStatus(int status) {
        // A negative status removes :status, which makes getResponseStatus report -1.
        if (status < 0) {
            removeField(":status");
        } else {
            setField(":status", String.valueOf(status));
        }
    }

    public void setMethod(String method) {
        setOrRemoveField(":method", method);
    }

    public void setScheme(String scheme) {
        setOrRemoveField(":scheme", scheme);
    }

    public void setAuthority(String authority) {
        setOrRemoveField(":authority", authority);
    }

    @Override
    public String getHost() {
        return getField(":authority");
    }

    @Override
    public void setHost(String host) {
        setAuthority(host);
    }

    @Override
    public String getCookies() {
        // Several cookie fields are joined into one string, e.g. "a=1" and "b=2" give "a=1; b=2";
        // null when there are none.
        String[] values = getFieldValues("Cookie");
        if (values == null) {
            return null;
        }
        StringBuilder cookies = new StringBuilder();
        boolean first = true;
        for (String cookie : values) {
            if (first) {
                first = false;
            } else {
                cookies.append("; ");
            }
            cookies.append(cookie);
        }
        return cookies.toString();
    }

    @Override
    public void setCookies(String cookies) {
        removeField("Cookie");
        if (cookies != null) {
            // Each semicolon-separated cookie becomes its own field; split drops trailing empty
            // pieces, so "a=1;" yields one field.
            String[] cookieArray = cookies.split(";");
            for (String cookie : cookieArray) {
                addField("Cookie".toLowerCase(), cookie.trim());
            }
        }
    }

    public void setPath(String path) {
        setOrRemoveField(":path", path);
    }

    private void setOrRemoveField(String fieldName, String field) {
        if (field == null) {
            removeField(fieldName);
        } else {
            setField(fieldName, field);
        }
    }

    @Override
    public String getFirstLine() {
        /* return a representation of the first line */
        int status = getResponseStatus();
        // A parseable :status marks a response, e.g. "HTTP/2.0 200"; otherwise a request line
        // needs :method.
        if (status >= 0) {
            return getResponseProtocolVersion() + " " + status;
        } else if (getField(":method") == null) {
            return null;
        } else {
            // Path-only unless setRequestFields asked for the authority, in which case the
            // absolute URI is used.
            return getField(":method") + " " + formatRequestString(includeAuthority) + " " + getRequestProtocolVersion();
        }
    }

    public String getDisplayString() {
        /* return a representation of the first line */
        int status = getResponseStatus();
        if (status >= 0) {
            return getResponseProtocolVersion() + " " + status;
        } else if (getField(":method") == null) {
            return "<empty>";
        } else {
            return getField(":method") + " " + getRequestString() + " " + getRequestProtocolVersion();
        }
    }

    @Override
    public void setFirstLine(String firstLine) {
        // The line can only be set through the pseudo-header setters.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getRequestMethod() {
        return getField(":method");
    }

    @Override
    public String getRequestString() {
        return formatRequestString(true);
    }

    private String formatRequestString(boolean absoluteURI) {
        String scheme = getField(":scheme");
        String authority = getField(":authority");
        String path = getField(":path");
        // With no authority, or the "*" path, the path alone is returned and may be null.
        if (authority == null || "*".equals(path)) {
            return path;
        } else {
            // Both missing is the CONNECT form left by setConnect, e.g. "example.com:443".
            if (scheme == null && path == null) {
                return authority;
            } else if (absoluteURI) {
                return scheme + "://" + authority + path;
            } else {
                return path;
            }
        }
    }

    @Override
    public String getRequestProtocolVersion() {
        /* the protocol version of a request */
        return "HTTP/2.0";
    }

    @Override
    public String getResponseProtocolVersion() {
        /* the protocol version of a response */
        return "HTTP/2.0";
    }

    @Override
    public int getResponseStatus() {
        /* the response status code in the first line of the response */
        String status = getField(":status");
        if (status == null) {
            return -1;
        } else {
            try {
                return Integer.parseInt(status);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    @Override
    public String getResponseStatusDescription() {
        return null;
    }

    @Override
    public void setResponseStatus(String versionEquivalent, int statusCode, String statusString) {
        // Only the code is kept, as HTTP/2 carries no version or reason phrase.
        setStatus(statusCode);
    }

    @Override
    public void setConnect(String host, int port, String version) {
        setMethod("CONNECT");
        // A negative port defaults to 443; scheme and path are removed for the CONNECT form.
        setAuthority(host + ":" + (port < 0 ? 443 : port));
        setScheme(null);
        setPath(null);
    }

    @Override
    public void setRequestFields(String method, String scheme, String host, int port, String path, String version, boolean setAuthorityNotHost) {
        this.includeAuthority = setAuthorityNotHost;

        setMethod(method);
        setScheme(scheme);
        setPath(path);
        if (setAuthorityNotHost) {
            // Without the flag no :authority is written, and a negative port leaves the port off.
            setAuthority(host + (port < 0 ? "" : ":" + port));
        }
    }

    @Override
    public double getHttpVersion() {
        return 2.0;
    }

    public void addField(String fieldName, String value, boolean sensitive) {
        super.addField(fieldName, value);
        if (sensitive) {
            String fieldKey = sensitiveKey(fieldName, value);
            sensitiveFields.add(fieldKey);
        }
    }

    public boolean isSensitive(String fieldName, String value) {
        return sensitiveFields.contains(sensitiveKey(fieldName, value));
    }

    /**
     * The sensitive key is compound only for 'Cookie'
     */
    private static String sensitiveKey(String fieldName, String value) {
        if (fieldName == null || value == null) {
            return fieldName;
        }
        // Cookie fields are keyed per cookie name, e.g. "sid=abc" gives "Cookie:sid", so only that
        // cookie is marked; the name's case is kept as passed.
        if (fieldName.equalsIgnoreCase("Cookie")) {
            int equals = value.indexOf('=');
            String name = equals < 0 ? value : value.substring(0, equals);
            fieldName += ":" + name.trim();
        }
        return fieldName;
    }

    @Override
    public boolean isEmpty() {
        return fieldNames.isEmpty() && fieldValues.isEmpty();
    }

    /**
     * HTTP/2 has no first line to write.
     */
    @Override
    protected void writeFirstLine(ByteArrayOutputStream out) {
    }

    /**
     * HTTP/2 has no first line to read.
     */
    @Override
    protected boolean readFirstLine(LineReader lineReader, boolean isRequest) {
        return true;
    }

    public HttpFields toHttpFields() {
        HttpFields fields = new HttpFields();
        // Rewrites the version token, e.g. "HTTP/2.0 200" becomes "HTTP/1.1 200".
        fields.setFirstLine(getFirstLine().replaceFirst("HTTP/[0-9]+\\.[0-9]+", "HTTP/1.1"));
        fields.setHost(getField(":authority"));
        int count = getFieldCount();
        for (int i = 0; i < count; i++) {
            String key = getFieldName(i);
            String value = getFieldValue(i);
            // Pseudo-headers, Host and Cookie are skipped because Host comes from :authority and
            // cookies are re-added joined by setCookies below.
            if (!isPseudoHeader(key) && !"Host".equalsIgnoreCase(key) && !"Cookie".equalsIgnoreCase(key)) {
                fields.addField(key, value);
            }
        }
        fields.setCookies(getCookies());
        return fields;
    }
}
