/*
 * Checks once whether the JSSE classes can be loaded and caches the answer in a static flag, where
 * 0 means unknown, 1 absent and 2 present; later calls only read the flag.
 */
package com.xk72.proxy.ssl;

public final class SslSupport {
    private static int jsseAvailable = 0; // 1: not available, 2: available

    public static boolean isJsseAvailable() {
        if (jsseAvailable == 0) {
            try {
                Class.forName("javax.net.ssl.KeyManagerFactory");
                jsseAvailable = 2; // ok
            } catch (ClassNotFoundException ignored) {
                jsseAvailable = 1; // not supported
            }
        }
        return jsseAvailable == 2;
    }
}
