package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.proxy.OrderedProxyListener;

/**
 * The proxy listener that a filter tool installs in the proxy manager while the tool is active.
 * It is handed the tool's configuration on every update, and its order places it among the other
 * listeners.
 */
public interface CharlesToolFilter extends OrderedProxyListener {

	/** Takes in the tool's current configuration. */
	void update(ConfigInitializer config);
}
