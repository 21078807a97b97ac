package com.solsavo.tools.spi.lib;

import com.solsavo.config.ConfigInitializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A {@link CharlesTool} can be activated or deactivated; listeners are informed
 * through {@link ToolListener}.
 */
public interface CharlesTool {
	
	boolean isSupportsActivate();

	boolean isActivatable();
	
	boolean isActive();

	/**
	 * One call for both directions; registered listeners are told through toolActivated or
	 * toolDeactivated.
	 */
	void activate(boolean active);

	/**
	 * for display to the user.
	 */
	String getName();

	void addToolListener(ToolListener listener);

	void removeToolListener(ToolListener listener);

	void init();

	void update();
	
	/**
	 * Never null per the annotation, so callers may use the class without a null check.
	 */
	@NonNull Class<? extends ConfigInitializer> getConfigurationClass();
}
