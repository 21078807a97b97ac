/*
 * Prints the product name and the version read from the context passed to initialize, which must
 * run before execute.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;

public final class VersionCommand implements Command {
	private CharlesContext context;

	@Override
	public final boolean execute() {
		System.out.println("Charles Proxy " + this.context.getVersionName());
		return true;
	}

	@Override
	public final void initialize(CharlesContext context) {
		this.context = context;
	}

}
