/*
 * Keeps an ordered list of name/value pairs taken from a cookie header, and writes them back.
 * parse cuts a header at each ';' and hands each slice to CookiePair.parse. toHeaderString joins
 * the pairs again with "; ", and SetCookie uses findByName, add and remove to edit attributes in
 * place.
 */
package com.xk72.proxy.lib.cookies;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public final class CookieList {
    @Getter
    private final List<CookiePair> cookies = new ArrayList<>();

    /**
     * Appends the other list's pair objects themselves, so both lists then share them.
     */
    public final CookieList addAll(CookieList list) {
        cookies.addAll(list.cookies);
        return this;
    }

    @Override
    public final String toString() {
        return cookies.toString();
    }

    public static String toHeaderString(final CookieList cookies) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0, cookiesSize = cookies.size(); i < cookiesSize; i++) {
            if (i > 0) {
                builder.append("; ");
            }
            cookies.get(i).appendTo(builder);
        }
        return builder.toString();
    }

    /**
     * Cuts at every ';' without regard for quotes, and always adds the last slice, so the result
     * is never empty. "a=1; b" gives a=1 and b with a null value, "a=1;" ends with an empty-named
     * pair, and "" gives one empty-named pair.
     */
    public static CookieList parse(final String header) {
        final char[] data = header.toCharArray();
        final int length = header.length();

        final CookieList list = new CookieList();

        int cursor = 0;
        for (int i = 0; i < length; i++) {
            if (data[i] == ';') {
                list.add(CookiePair.parse(data, cursor, i));
                cursor = i + 1;
            }
        }

        list.add(CookiePair.parse(data, cursor, length));

        return list;
    }

    public final void add(CookiePair pair) {
        cookies.add(pair);
    }

    /**
     * Compares names without case, so "path" finds "Path". The first match in list order wins, and
     * null comes back when nothing matches.
     */
    public final CookiePair findByName(final String name) {
        for (final CookiePair pair : cookies) {
            if (pair.getName() == name) {
                return pair;
            }
            if (pair.getName() != null) {
                if (pair.getName().equalsIgnoreCase(name)) {
                    return pair;
                }
            }
        }
        return null;
    }

    public final boolean remove(final CookiePair pair) {
        return cookies.remove(pair);
    }

    public final boolean isEmpty() {
        return cookies.isEmpty();
    }

    public final int size() {
        return cookies.size();
    }

    public final CookiePair get(int index) {
        return cookies.get(index);
    }
}
