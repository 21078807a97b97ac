package com.xk72.common.net;

import com.xk72.common.toggle.Toggleable;
import com.xk72.common.util.Duplicable;

public interface LocationMatch extends Toggleable, Duplicable {

	public Location getLocation();

	public LocationMatch copy();

	/**
	 * Lets callers clone through the interface. Implementations provide a public clone that
	 * declares no checked exception.
	 */
	@Override
	public Object clone();

}
