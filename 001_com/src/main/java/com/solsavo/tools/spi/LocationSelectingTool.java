package com.solsavo.tools.spi;

import com.xk72.common.net.Location;

/**
 * Tool that is able to select and deselect locations.
 */
public interface LocationSelectingTool {

	String getName();
	
	/**
	 * Queries state only; selectLocation and deselectLocation report through their return value
	 * whether the change was possible.
	 */
	boolean isSelectedLocation(Location loc);
	
	/** @return true if the tool was able to select the location */
	boolean selectLocation(Location loc);
	
	/** @return true if the tool was able to deselect the location */
	boolean deselectLocation(Location location);

    void activatePreferSelectedHosts();
}
