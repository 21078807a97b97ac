package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class Http2Fields extends HttpFields {

	private static final long serialVersionUID = 1L;

    // Keys of fields marked as sensitive
	protected Set<String> sensitiveFields = new HashSet<String>();
	@Getter @Setter
	private boolean pushPromise = false;

	private transient boolean absoluteForm = false;

	public static boolean isPseudoHeader(String name) {
		return ":status".equals(name) ||
		":method".equals(name) ||
		":scheme".equals(name) ||
		":authority".equals(name) ||
		":path".equals(name);
	}

    @Override
	public void addField(String name, String value) {
        // HTTP/2 field names are lowercase.
        super.addField(name.toLowerCase(), value);
	}

    @Override
	public void reset() {
        super.reset();
	}

    @Override
	public Http2Fields clone() {
        Http2Fields result = newInstance();
        result.pushPromise = this.pushPromise;
        // The lists are copied so edits to the clone leave this instance untouched. absoluteForm
        // is not copied and stays false.
        result.fieldNames = new ArrayList<String>(this.fieldNames);
        result.fieldValues = new ArrayList<String>(this.fieldValues);
        result.sensitiveFields = new HashSet<String>(this.sensitiveFields);
        return result;
	}

	protected Http2Fields newInstance() {
		return new Http2Fields();
	}

	/** Direct access to status pseudo field. */
	public void setStatus(int i) {
		if (i < 0)
			removeField(":status");
		else
			setField(":status", String.valueOf(i));
	}

	public void setMethod(String method) {
		setPseudoField(":method", method);
	}

	public void setScheme(String scheme) {
		setPseudoField(":scheme", scheme);
	}

	public void setAuthority(String authority) {
		setPseudoField(":authority", authority);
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

        // Retrieve cookie field many Cookie values from Cookies header and
        // aggregate with proper delimiting semicolon and space and return.

        String[] parts = getFieldValues("Cookie");
        if (parts == null) {
			return null;
		}

        StringBuilder ret = new StringBuilder();
        boolean single = true;
        // Values are joined with "; ", so "a=1" and "b=2" give "a=1; b=2".
        for (String part : parts) {
			if (single) {
				single = false;
			}
			else {
				ret.append("; ");
			}
			ret.append(part);
		}
        return ret.toString();
	}

    @Override
	public void setCookies(String cookies) {

        // Remove all cookie values, then split by ;, and add values

        removeField("Cookie");
        if (cookies != null) {
            // Each ';'-separated part becomes its own trimmed cookie field, the reverse of
            // getCookies.
            for (String part : cookies.split(";")) {
				addField("Cookie".toLowerCase(), part.trim());
			}
        }
	}

	public void setPath(String path) {
		setPseudoField(":path", path);
	}

	private void setPseudoField(String name, String value) {
		if (value == null) {
			removeField(name);
		} else {
			setField(name, value);
		}
	}

    @Override
	public String getFirstLine() {
		// A non-negative :status makes this a response line. Otherwise a request line is built, or
		// null when :method is missing.
		int status = getResponseStatus();
		if (status >= 0)
			return getResponseProtocolVersion() + " " + status;
		String method = getField(":method");
		if (method == null)
			return null;
		return method + " " + buildRequestString(absoluteForm) + " " + getRequestProtocolVersion();
	}

	public String getDisplayString() {
		int status = getResponseStatus();
		if (status >= 0)
			return getResponseProtocolVersion() + " " + status;
		String method = getField(":method");
		if (method == null)
			return "<empty>";
		return method + " " + getRequestString()
				+ " " + getRequestProtocolVersion();
	}

    @Override
	public void setFirstLine(String line) {
		throw new UnsupportedOperationException();
	}

    @Override
	public String getRequestMethod() {
		return getField(":method");
	}

    @Override
	public String getRequestString() {
		return buildRequestString(true);
	}

	private String buildRequestString(boolean fullForm) {
		String scheme = getField(":scheme");
		String authority = getField(":authority");
		String path = getField(":path");
		// With no :authority, or a path of "*", the path alone is returned, and it may be null.
		if (authority == null || "*".equals(path))
			return path;
		// CONNECT leaves :scheme and :path unset, so only the authority identifies the target.
		if (scheme == null && path == null)
			// CONNECT
			return authority;
		return (fullForm) ? scheme + "://" + authority + path : path;
	}

    @Override
	public String getRequestProtocolVersion() {
        return "HTTP/2.0";
	}

    @Override
	public String getResponseProtocolVersion() {
        return "HTTP/2.0";
	}

    @Override
	public int getResponseStatus() {
		String status = getField(":status");
		if (status == null)
			return -1;
		try {
			return Integer.parseInt(status);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

    @Override
	public String getResponseStatusDescription() {
		return null;
	}

    @Override
	public void setResponseStatus(String version, int status, String description) {
		setStatus(status);
	}

    @Override
	public void setConnect(String host, int port, String version) {
		setMethod("CONNECT");
		// A negative port defaults to 443. Scheme and path are removed because CONNECT carries
		// only :method and :authority.
		setAuthority(host + ":" + ((port < 0) ? 443 : port));
		setScheme(null);
		setPath(null);
	}

    @Override
	public void setRequestFields(String method, String scheme, String host, int port, String file, String version, boolean absoluteForm) {
        // Parameter version ignored in HTTP/2
		this.absoluteForm = absoluteForm;

        // Trivial headers are set in every case.
        setMethod(method);
        setScheme(scheme);
        setPath(file);

		// :authority is only written in absolute form, so otherwise any existing value stays. A
		// negative port is left out.
		if (absoluteForm)
			setAuthority(host + ((port<0) ? "" : (":" + port)));
	}

    @Override
	public double getHttpVersion() {
		return 2.0;
	}

    /** Adds a field, optionally marking it as sensitive. */
    public void addField(String name, String value, boolean sensitive) {
    	super.addField(name, value);
    	if (sensitive) {
        	// The key keeps the case of the name passed in, because super.addField skips the
        	// lowercasing override. isSensitive must be called with the same case, except that
        	// "Cookie" is matched in any case because its key is lowercased.
        	name = sensitiveKey(name, value);
        	sensitiveFields.add(name);
    	}
    }

    /** Return true if the field is known as sensitive */
    public boolean isSensitive(String name, String value) {
    	return sensitiveFields.contains(sensitiveKey(name, value));
    }
    
    /** Builds the lookup key of a sensitive field; cookies are keyed by field name and cookie name. */
    private static String sensitiveKey(String name, String value) {
    	// Cookies are keyed by lowercased field name plus cookie name, e.g. "Cookie" with "sid=abc" gives
    	// "cookie:sid". A cookie without '=' uses its whole trimmed value. A null name or value
    	// returns the name unchanged.
    	if (name == null || value == null)
    		return name;
    	if (name.equalsIgnoreCase("Cookie")) {
        	int n = value.indexOf('=');
        	if (n < 0)
        		n = value.length();
        	String secret = value.substring(0, n).trim();
        	return name.toLowerCase() + ":" + secret;
    	}
    	return name;
    }
    
	@Override
	public boolean isEmpty() {
		return fieldNames.isEmpty() && fieldValues.isEmpty();
	}
	
	@Override
	protected void writeFirstLine(ByteArrayOutputStream out) {
	}
	
	@Override
	protected boolean readFirstLine(LineReader lr, boolean secure) {
		return true;
	}

	/**
	 * Converts these fields to HTTP/1.1 fields.
	 */
	public HttpFields toHttpFields() {
		HttpFields fields = new HttpFields();
		
		// The version token is rewritten, e.g. "GET /a HTTP/2.0" becomes "GET /a HTTP/1.1".
		String firstLine = getFirstLine();
		if (firstLine != null)
			fields.setFirstLine(firstLine.replaceFirst("HTTP/[0-9]+\\.[0-9]+", "HTTP/1.1"));
        fields.setHost(getField(":authority"));
        int count = getFieldCount();
        for (int i=0; i<count; i++) {
        	String name = getFieldName(i);
        	String value = getFieldValue(i);
        	// Host and Cookie are skipped here because the host is set from :authority and the
        	// cookies are rejoined below into one header.
        	if (!isPseudoHeader(name) && !"Host".equalsIgnoreCase(name) && !"Cookie".equalsIgnoreCase(name))
        		fields.addField(name, value);
        }
        
        fields.setCookies(getCookies());
        
        return fields;
	}
}
