/*
 * Holds the remote control settings: an on/off switch, whether anonymous access is allowed, and a
 * non-null user list that starts empty.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper=true)
public class RemoteControlConfiguration extends AbstractConfiguration {

	private boolean enabled;
	private boolean allowAnonymous;
	private @NonNull List<RemoteControlUser> users = new ArrayList<RemoteControlUser>();

	/**
	 * Replaces the Lombok setter so that toggling enabled fires a change event.
	 */
	public void setEnabled(final boolean enabled) {
		final boolean oldValue = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", oldValue, enabled);
	}

}
