/*
 * List adapter for ThrottleHost entries built on ConfigLegacyListAdapter, with a fixed toString.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ThrottleHostLegacyAdapter extends ConfigLegacyListAdapter<ThrottleHost> {
	
	/**
	 * Returns a constant that does not depend on the list contents.
	 */
	@Override
	public final String toString() {
		return "ConfigLegacyListAdapter.ThrottleHostConfigationLegacyAdapter()";
	}
	
}
