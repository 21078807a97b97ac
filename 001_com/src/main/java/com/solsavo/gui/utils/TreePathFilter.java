/*
 * Test that decides whether a given tree path passes.
 */
package com.solsavo.gui.utils;

import javax.swing.tree.TreePath;

public interface TreePathFilter {
    boolean accept(TreePath treePath);
}
