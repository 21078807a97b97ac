/*
 * Mutable holder, with Lombok getters and setters, for one connection's proxy flag bits
 * (PROXY_TYPE_DIRECT, PROXY_TYPE_PROXY), server string and bypass list.
 */
package com.solsavo.windows;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@Setter
public class WindowsProxySettings {
    public static final int PROXY_TYPE_DIRECT = 0x01;
    public static final int PROXY_TYPE_PROXY = 0x02;

    private int flags;
    private String proxyServer;
    private String proxyBypass;

    public void log(String msg) {
        log.info(msg);
    }
}
