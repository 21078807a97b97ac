/*
 * Parses and holds one name=value item of a cookie header, splitting at the first equals sign and
 * trimming both sides, and writes it back in the same form. The constructor and setValue both pass
 * the text through the cookie validator before storing it.
 */
package com.xk72.proxy.lib.cookies;

import lombok.Getter;

public final class NameValuePair {

    public static NameValuePair parse(char[] chars, int start, int end) {
        String name = null, value = null;
        int i = start;
        // Only the first '=' splits, so "k = a=b" gives name "k" and value "a=b"; with no '=' the
        // value stays null, which marks a flag such as Secure.
        for (; i < end; i++) {
            if (chars[i] != '=') continue;
            name = new String(chars, start, i - start).trim();
            break;
        }
        if (name == null) {
            name = new String(chars, start, end - start).trim();
        } else {
            value = new String(chars, i + 1, end - (i + 1)).trim();
        }
        return new NameValuePair(name, value);
    }

    @Getter private String name;
    @Getter private String value;

    public NameValuePair() {}

    public NameValuePair(String name, String value) {
        Cookie.validate(name, true);
        this.name = name;
        setValue(value);
    }

    @Override
    public final String toString() {
        // Unlike appendTo, this always writes '=', so a flag prints with the text "null" after it.
        return name + "=" + value;
    }

    public final void appendTo(StringBuffer sb) {
        sb.append(name);
        if (value != null) {
            sb.append('=');
            sb.append(value);
        }
    }

    public final void setValue(String value) {
        Cookie.validate(value, false);
        this.value = value;
    }

}
