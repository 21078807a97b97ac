/*
 * Names TLS protocol versions from their major and minor numbers and orders them. Known pairs
 * return shared instances from VALUES, so looking up 3/3 twice gives the same TLSv1.2 object;
 * unknown pairs get a new instance with a generated name. Comparison goes by major, then minor.
 */
package com.xk72.proxy.ssl;

import lombok.Getter;

final public class TlsVersion implements Comparable {
    private static TlsVersion SSL_V3 = new TlsVersion(3, 0, "SSLv3");
    private static TlsVersion TLS_V1 = new TlsVersion(3, 1, "TLSv1");
    private static TlsVersion TLS_V1_1 = new TlsVersion(3, 2, "TLSv1.1");
    private static TlsVersion TLS_V1_2 = new TlsVersion(3, 3, "TLSv1.2");
    private static TlsVersion TLS_V1_3 = new TlsVersion(3, 4, "TLSv1.3");
    private static final TlsVersion[] VALUES = new TlsVersion[] { SSL_V3, TLS_V1, TLS_V1_1, TLS_V1_2, TLS_V1_3 };

    private final int major, minor;
    @Getter    private final String name;

    public static TlsVersion of(int aMajor, int aMinor) {
        for (TlsVersion v : VALUES) {
            if (v.major == aMajor && v.minor == aMinor)
                return v;
        }
        // Unknown pairs with major 0x7F are named as drafts, so 0x7F/18 becomes "TLSv1.3 - draft
        // 18"; other pairs such as 3/9 become "SSL v3.9".
        if (aMajor == 0x7F) // draft ...
            return new TlsVersion(aMajor, aMinor, "TLSv1.3 - draft " + aMinor);
        return new TlsVersion(aMajor, aMinor, "SSL v" + aMajor + "." + aMinor);
    }

    private TlsVersion(int aMajor, int aMinor, String aName) {
        major = aMajor;
        minor = aMinor;
        name = aName;
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * True only for major 3 with minor 0 to 4, the range of the five named constants; a draft
     * version is not standard.
     */
    public final boolean isStandard() {
        if (major != 3)
            return false;
        if (minor < 0 || minor > 4)
            return false;
        return true;
    }

    @Override
    public final int compareTo(Object o) {
        // The argument must be a TlsVersion, or a ClassCastException is thrown; equal pairs
        // compare as 0 even when they are different instances.
        TlsVersion rhs = (TlsVersion)o;
        if (major > rhs.major)
            return 1;
        if (major < rhs.major)
            return -1;
        if (minor > rhs.minor)
            return 1;
        if (minor < rhs.minor)
            return -1;
        return 0;
    }
}
