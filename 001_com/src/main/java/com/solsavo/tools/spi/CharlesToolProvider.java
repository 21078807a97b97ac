/*
 * Abstract source of tools: each subclass returns the tools it contributes.
 */
package com.solsavo.tools.spi;

import com.solsavo.tools.spi.lib.CharlesTool;

import java.util.List;

public abstract class CharlesToolProvider {

	public abstract List<CharlesTool> getTools();
}
