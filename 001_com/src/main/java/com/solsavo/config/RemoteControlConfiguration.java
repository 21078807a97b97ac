/*
 * Holds remote control settings: an enabled flag, anonymous access and a user list.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class RemoteControlConfiguration extends AbstractConfiguration {
	private boolean enabled;
	private boolean allowAnonymous;
	@NonNull
	private List<RemoteControlUser> users = new ArrayList<>();

	/**
	 * Written by hand in place of the Lombok setter so that a change fires an "enabled" property
	 * event.
	 */
	public void setEnabled(boolean enabled) {
		boolean previous = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", previous, enabled);
	}
}
