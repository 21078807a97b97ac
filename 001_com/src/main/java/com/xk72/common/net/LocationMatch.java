/*
 * A switchable, duplicable match on a Location whose clone simply delegates to copy.
 */
package com.xk72.common.net;

import com.xk72.common.toggle.Switchable;
import com.xk72.common.util.Duplicable;

public interface LocationMatch extends Duplicable, Switchable {

	Location getLocation();

	LocationMatch copy();

	@Override
	default Object clone() {
		return copy();
	}
}
