/*
 * Mutable holder for one extension name and its parameters. A parameter given without a value maps
 * to null.
 */
package com.xk72.proxy.websocket;

import java.util.HashMap;
import java.util.Map;

public final class ExtensionToken {

	public String name;
	public Map<String, String> parameters = new HashMap<String, String>();

}
