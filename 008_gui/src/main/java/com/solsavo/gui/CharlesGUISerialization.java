/*
 * Registers one xRyu from the lib.table package and one zFSD from session.tables with the registry
 * it receives.
 */
package com.solsavo.gui;

public class CharlesGUISerialization implements com.xk72.serialization.BEGa {
	@Override
	public final void yFVT(final com.xk72.serialization.xqkW registry) {
		registry.yFVT(new com.solsavo.gui.lib.table.xRyu());
		registry.yFVT(new com.solsavo.gui.session.tables.zFSD());
	}
}
