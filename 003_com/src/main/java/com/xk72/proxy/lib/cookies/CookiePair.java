/*
 * Holds one name=value piece of a cookie header, checked through Cookie.validate, and parses such
 * a piece from a slice of characters.
 */
package com.xk72.proxy.lib.cookies;

import lombok.Getter;

public final class CookiePair {
    @Getter
    private String name;
    @Getter
    private String value;

    public CookiePair() {
    }

    public CookiePair(final String name, final String value) {
        Cookie.validate(name, true);
        this.name = name;
        setValue(value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }

    /**
     * A null value writes the bare name, which is how flags such as Secure come out. toString
     * instead writes "null".
     */
    public void appendTo(final StringBuilder stringBuilder) {
        stringBuilder.append(name);
        if (value != null) {
            stringBuilder.append('=').append(value);
        }
    }

    public void setValue(final String value) {
        Cookie.validate(value, false);
        this.value = value;
    }

    /**
     * Splits at the first '=' in [start, end) and trims both sides, so " a = b=c " gives name "a"
     * and value "b=c". With no '=' the whole trimmed slice is the name and the value stays null.
     */
    public static CookiePair parse(final char[] source, final int start, final int end) {
        String name = null;
        String value = null;

        int i;
        for (i = start; i < end; i++) {
            if (source[i] == '=') {
                name = new String(source, start, i - start).trim();
                break;
            }
        }

        if (name == null) {
            name = new String(source, start, end - start).trim();
        } else {
            value = new String(source, i + 1, end - (i + 1)).trim();
        }

        return new CookiePair(name, value);
    }
}
