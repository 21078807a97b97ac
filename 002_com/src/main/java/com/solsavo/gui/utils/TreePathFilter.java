package com.solsavo.gui.utils;

import javax.swing.tree.TreePath;

/**
 * This is a single-method interface, so a lambda can supply the filter.
 */
public interface TreePathFilter {

	/**
	 * Determines whether the given path is accepted.
	 */
	boolean accept(TreePath path);

}
