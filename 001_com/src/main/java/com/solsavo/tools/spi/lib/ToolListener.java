package com.solsavo.tools.spi.lib;

/**
 * Register instances with the {@link CharlesTool} by calling
 * {@link CharlesTool#addToolListener(ToolListener)}.
 *
 */
public interface ToolListener {

	/**
	 * Receives the tool that changed, so one listener can serve several tools.
	 */
	void toolActivated(CharlesTool tool);

	void toolDeactivated(CharlesTool tool);
}
