/*
 * Holds one cookie's name and value, and turns request Cookie headers into cookies.
 * CookieList.parse splits each header value into pairs, and each pair becomes a Cookie. The
 * constructor and both setters run validate, so a bad name or value throws
 * IllegalCookieValueException and is never stored.
 */
package com.xk72.proxy.lib.cookies;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class Cookie {
    @Getter
    private String name;
    @Getter
    private String value;

    public Cookie(final String name, final String value) {
        setName(name);
        setValue(value);
    }

    /**
     * Null passes, and so does an empty string. A name may not hold '=', and neither a name nor a
     * value may hold ';' or any ISO control character such as a tab. The exception gives the first
     * bad position, so "a;b" fails at 1.
     */
    public static void validate(final String name, final boolean isName) {
        if (name == null)
            return;

        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (isName && c == '=') {
                throw new IllegalCookieValueException(name, "Value contains an equals at position " + i);
            } else if (c == ';') {
                throw new IllegalCookieValueException(name, "Value contains a semi-colon at position " + i);
            } else if (Character.isISOControl(c)) {
                throw new IllegalCookieValueException(name, "Value contains a CTL char at position " + i);
            }
        }
    }

    /**
     * Flattens every Cookie header into one list, in header order. With no such header the list is
     * empty, and one bad pair throws out of the whole call.
     */
    public static List<Cookie> parseCookies(final Fields fields) {
        final List<Cookie> list = new ArrayList<>();

        final String[] headers = fields.getFieldValues("Cookie");
        if (headers != null) {
            for (final String header : headers) {
                final CookieList cookies = CookieList.parse(header);

                final List<Cookie> batch = new ArrayList<>();
                for (int i = 0, cookiesSize = cookies.size(); i < cookiesSize; i++) {
                    final CookiePair pair = cookies.get(i);
                    batch.add(new Cookie(pair.getName(), pair.getValue()));
                }

                list.addAll(batch);
            }
        }

        return list;
    }

    public final void setName(final String name) {
        validate(name, true);
        this.name = name;
    }

    public final void setValue(final String value) {
        validate(value, false);
        this.value = value;
    }

    /**
     * Shows only the name, never the value.
     */
    @Override
    public String toString() {
        return name;
    }
}
