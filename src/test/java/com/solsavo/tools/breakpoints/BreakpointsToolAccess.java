package com.solsavo.tools.breakpoints;

/** Lets the proxy test press Execute on the held breakpoints, as the Breakpoints window does. */
public final class BreakpointsToolAccess {

	private BreakpointsToolAccess() {
	}

	/** Waits until the Breakpoints window holds a breakpoint, then completes each one unchanged. */
	public static void releaseAll(final BreakpointsTool tool) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while ((tool.frame == null || tool.frame.builder.isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		while (!tool.frame.builder.isEmpty()) {
			tool.frame.builder.firstBreakpoint().complete();
			Thread.sleep(50);
		}
	}
}
