/*
 * Base for tools that only offer an action. Such a tool never supports activation, always reports
 * itself inactive, and ignores both activate and update. It uses NoOpConfiguration, so
 * getConfiguration stores an empty configuration under its name.
 */
package com.solsavo.tools.lib;

import com.solsavo.config.ConfigInitializer;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ActionOnlyCharlesTool extends AbstractCharlesTool {

	public ActionOnlyCharlesTool(String id) {
		super(id);
	}

	@Override
	public boolean isSupportsActivate() {
		return false;
	}

	@Override
	public boolean isActivatable() {
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}
	
	@Override
	public void activate(boolean flag) {
		// not supported
	}
	
	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return NoOpConfiguration.class;
	}
	
	@Override
	public void update() {
	}
}
