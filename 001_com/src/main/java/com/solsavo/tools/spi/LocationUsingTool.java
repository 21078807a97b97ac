package com.solsavo.tools.spi;

import com.xk72.common.net.Location;

/**
 * Tool that uses locations.
 */
public interface LocationUsingTool {

	/**
	 * for display to the user.
	 */
	String getName();

	/**
	 * Makes the tool use loc; isUsingLocation reports whether it does.
	 */
	void useLocation(Location loc);
	
	boolean isUsingLocation(Location location);
}
