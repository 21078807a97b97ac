package com.solsavo.gui.lib;

/**
 * For use with a JOptionPane with a "Don't show this again" checkbox
 */
public interface DontShowAgainCallback {

	/**
	 * Receives whether the "don't show again" box was checked.
	 */
	void onChoice(boolean dontShowAgain);

}
