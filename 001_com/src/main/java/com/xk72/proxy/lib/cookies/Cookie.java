package com.xk72.proxy.lib.cookies;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Represents a cookie for use in a "Cookie" header, which is a sequence of name-value pairs
 * each separated by a semi-colon.  This class validates cookie names and values.
 */
public class Cookie {

    /**
     * Returns the name-value pairs of all Cookie headers in the fields given.  Duplicate names are kept.
     */
    public static List<Cookie> parseCookies(Fields f) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        String[] headerValues;
        // Absent Cookie headers give an empty list, never null. Each header is split on ';', so
        // "a=1; b" gives cookies a="1" and b with a null value.
        if ((headerValues = f.getFieldValues("Cookie")) != null)
            for (String header : headerValues) {
                NameValueList nvl = NameValueList.parse(header);
                for (int i = 0, l = nvl.size(); i < l; i++) {
                    NameValuePair nvp = nvl.get(i);
                    cookies.add(new Cookie(nvp.getName(), nvp.getValue()));
                }
            }
        return cookies;
    }

    @Getter
    private String name;

    @Getter
    private String value;

    public Cookie(String name, String value) {
        setName(name);
        setValue(value);
    }

    public final void setName(String name) {
        validateValue(name, true);
        this.name = name;
    }

    public final void setValue(String value) {
        validateValue(value, false);
        this.value = value;
    }

    /**
     * Null passes. Names may not hold '='. Names and values may not hold ';' or ISO control chars
     * (U+0000–U+001F, U+007F–U+009F). Throws at the first bad char and reports its index.
     */
    public static void validateValue(String value, boolean isName) {
        if (value == null) return;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (isName && c == '=')
                throw new IllegalCookieValueException(value, "Value contains an equals at position " + i);
            if (c == ';')
                throw new IllegalCookieValueException(value, "Value contains a semi-colon at position " + i);
            if (Character.isISOControl(c))
                throw new IllegalCookieValueException(value, "Value contains a CTL char at position " + i);
        }
    }

    @Override
    public String toString() {
        // Only the name; the value is left out.
        return name;
    }
}
