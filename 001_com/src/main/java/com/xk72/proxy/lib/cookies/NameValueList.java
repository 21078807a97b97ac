/*
 * Holds an ordered, mutable list of name-value pairs for a cookie-style header. parse splits
 * header text into pairs on semicolons, and toHeaderString joins them back with "; ". Lookup by
 * name is case-insensitive and returns the first match. addAll shares the other list's pair
 * objects rather than copying them.
 */
package com.xk72.proxy.lib.cookies;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public final class NameValueList {

    public final NameValueList addAll(NameValueList nvl) {
        items.addAll(nvl.items);
        return this;
    }

    @Getter private final List<NameValuePair> items = new ArrayList<>();

    public final void add(NameValuePair nvp) {
        items.add(nvp);
    }

    // Returns the first nvp whose name equals name or is equal to name ignore case
    public final NameValuePair getPair(String name) {
        for (NameValuePair nvp : items) {
            // The == test lets a null name find a pair whose name is null, which equalsIgnoreCase
            // alone would not do.
            if (nvp.getName() == name || (nvp.getName() != null && nvp.getName().equalsIgnoreCase(name))) {
                return nvp;
            }
        }
        return null;
    }

    public final boolean remove(NameValuePair nvp) {
        return items.remove(nvp);
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final int size() {
        return items.size();
    }

    public final NameValuePair get(int i) {
        return items.get(i);
    }

    @Override
    public final String toString() {
        return items.toString();
    }

    /**
     * A pair with a null value is written as its bare name, so a flag such as Secure comes out
     * without "=".
     */
    public static String toHeaderString(NameValueList attributes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, l = attributes.size(); i < l; i++) {
            if (i > 0) sb.append("; ");
            attributes.get(i).appendTo(sb);
        }
        return sb.toString();
    }

    /**
     * Every semicolon ends a pair and there is no quoting, so "a=1; b" gives a=1 and b, and a
     * trailing ";" adds a pair with an empty name.
     */
    public static NameValueList parse(String s) {

        char chars[] = s.toCharArray();
        int l = s.length();

        NameValueList nvl = new NameValueList();

        int startIdx = 0;

        for (int i = 0; i < l; i++) {

            if (chars[i] != ';') continue;

            NameValuePair nvp = NameValuePair.parse(chars, startIdx, i);
            nvl.add(nvp);

            startIdx = i + 1;
        }

        // The last segment has no closing semicolon, so it is parsed after the loop; this also
        // runs for empty input, so the list is never empty.
        NameValuePair nvp = NameValuePair.parse(chars, startIdx, l);
        nvl.add(nvp);

        return nvl;
    }
}
