/*
 * A configuration with nothing to initialise, used when a tool needs a configuration object but
 * keeps no settings.
 */
package com.solsavo.tools.lib;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;

public class NoOpConfiguration implements ConfigInitializer {

	@Override
	public void init(Configuration configuration) {
		// empty configuration
	}

}
