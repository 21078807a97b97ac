/*
 * Mutable holder for an extension name and its parameter map, which starts empty.
 */
package com.xk72.proxy.websocket;

import java.util.HashMap;
import java.util.Map;

public final class ExtensionOffer {
    public String name;
    public Map<String, String> parameters = new HashMap<>();
}
